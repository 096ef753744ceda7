/*
 * Shows province names sorted with `Pinyin_Comparator` in a list with a side index bar. `onCreate`
 * calls `getdata`, which shows a progress dialog and loads the provinces through `Domxml` on a
 * worker thread. The worker swaps the results into the static `parentData` under its lock and then
 * posts message 1 to `hand`. The handler runs on the main thread: it copies and sorts the names,
 * binds the adapter and click handler, and calls `findView` to add the index bar's floating letter
 * view, which `onDestroy` removes again.
 */
package com.zenretec.cityselectforprovince;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends Activity {

	private ListView lvContact;
	static int i;
	private SideBar indexBar;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	String[] cityName;
	/**
	 * Shared by the loader thread and the handler. Every read and write synchronizes on this list.
	 */
	private static ArrayList<ProvinceBean> parentData = new ArrayList<ProvinceBean>();
	ProgressDialog prodialog;
	ListViewAdp lAdp;
	String province_city;//返回城市
	private String PROVINCE_URL = "http://webservice.webxml.com.cn/WebServices/" +
			"WeatherWS.asmx/getRegionProvince";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cityselectmain);
		lvContact = (ListView) findViewById(R.id.lvContact);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		//获取省份
		getdata();
	}

	@Override
	protected void onDestroy() {
		if (mDialogText != null) {
			mWindowManager.removeView(mDialogText);
			mDialogText = null;
		}
		super.onDestroy();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				prodialog.dismiss();
				cityName=null;
				synchronized (parentData) {
				// Copies the names while holding the lock, so the sort and the adapter work on a
				// snapshot the loader cannot change.
				cityName = new String[parentData.size()];
				for (int i = 0; i < parentData.size(); i++) {
					cityName[i] = parentData.get(i).getProvinceName();
				}
				}
				// The sort happens before the adapter is built, so list position arg2 matches
				// cityName[arg2] in the click handler.
				Arrays.sort(cityName, new Pinyin_Comparator());
				lAdp = new ListViewAdp(MainActivity.this, cityName);
				lvContact.setAdapter(lAdp);
				lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						province_city=cityName[arg2];
						Toast.makeText(MainActivity.this, "选择了"+province_city, Toast.LENGTH_SHORT).show();
					}});
				findView();
				synchronized (parentData) { System.out.println("00000000" + String.valueOf(parentData)); }
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Adds an invisible, non-focusable, non-touchable overlay TextView to the window and hands it
	 * to the SideBar. This window view must be removed in onDestroy, or it outlives the activity.
	 */
	private void findView() {
		indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setListView(lvContact);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
	}

	public void getdata() {
		prodialog = ProgressDialog.show(MainActivity.this, "", "正在更新数据……",
				true, true);
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Loads into a local list first, so parentData is replaced only after the fetch
				// ends and the lock is held just for the swap.
				ArrayList<ProvinceBean> loaded = new ArrayList<ProvinceBean>();
				Domxml.getDomTools().loadProvinces(loaded);
				synchronized (parentData) {
				parentData.clear();
				parentData.addAll(loaded);
				}
				// Message 1 is the only case the handler acts on, which dismisses the dialog and
				// builds the list.
				Message msg = hand.obtainMessage();
				msg.what = 1;
				msg.sendToTarget();
			}
		};
		thread.start();
	}
}
