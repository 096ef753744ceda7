/*
 * Shows a list of exam entries passed in through the intent extra "data" and lets the user follow
 * or unfollow each one. init titles the screen from the first entry, and setGridView binds the
 * list to Ksrc_Add_ListAdapter2. The adapter's follow callback starts asyncDeleteMesage, which
 * shows a spinner, calls deletemes on a background thread and, on success, updates the locally
 * stored follow set through guanzhuAction. source, sa, pdialog and errormes are shared across
 * these steps, and errormes only means something after deletemes has returned false.
 */
package com.zenretec.ksrc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenretec.adapter.Ksrc_Add_ListAdapter2;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 考证数据列表的子源界面
 */
public class Ksrc_KsList_Info extends MyActivity {

	private Context mcontext;
	private ArrayList<HashMap<String, Object>> source;// 适配器源
	private Ksrc_Add_ListAdapter2 sa;// 适配器

	// 控件定义
	private ListView gv;

	private String errormes = "";
	private ProgressDialog pdialog;// 进度条对话框
	private int errorcode = 0;

	/**
	 * 界面加载
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉title
		setContentView(R.layout.fenleiguanzhu4);
		mcontext = this;

		// The extra is cast without a check; each map is read by key later, "name" for the title
		// and "id" and "areaid" for the follow request.
		source = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("data");
		// init must run after source is assigned because it reads source.get(0).
		init();
		setGridView();
	}

	/**
	 * 控件初始化
	 */
	public void init() {
		Button backbt = (Button) findViewById(R.id.back);
		backbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button actbt = (Button) findViewById(R.id.actiondone);
		Button title = (Button) findViewById(R.id.title);
		// The title comes from the first entry only, so source needs at least one entry by this
		// point.
		String tistr = source.get(0).get("name").toString();
		// Titles longer than 20 characters are cut to their first 20; a 25-character name shows
		// characters 0 to 19.
		if (tistr.length() > 20) {
			tistr = tistr.substring(0, 20);
		}
		title.setText(tistr);
		gv = (ListView) findViewById(R.id.list);
	}

	/**
	 * 设置适配器
	 */
	public void setGridView() {

		if (source == null || source.size() == 0) {
			gv.setAdapter(null);
		} else {
			try {
				sa = new Ksrc_Add_ListAdapter2(this, source);
				gv.setDivider(new ColorDrawable(Color.rgb(245, 245, 245)));
				gv.setDividerHeight(10);
				gv.setCacheColorHint(0);
				gv.setAdapter(sa);
				// The adapter reports the tapped row index and its current follow state, and both
				// are passed unchanged to the server call.
				sa.setonGuanzhuListener(new Ksrc_KsList.onGuanZhuListener() {

					@Override
					public void onGuanzhu(int index, boolean isadd) {
						// 取关
						// isadd时删除,否则增添
						asyncDeleteMesage(index, isadd);

					}
				});
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新本地关注状态
	 */
	public void guanzhuAction(int index, boolean isadd) {
		// Runs only after the server call succeeded; the row's "id" is the key used in the local
		// follow store, and notifyDataSetChanged redraws the rows after the store changes.
		String id = source.get(index).get("id").toString();
		// isadd true means the entry was followed, so its id is removed; false adds it. Tapping a
		// followed row sends extist=1 and then removes that id.
		if (isadd) {
			// 删除
			LmqTools.removeKsrc_gz(mcontext, id);
			sa.notifyDataSetChanged();
		} else {
			// 添加
			LmqTools.addKsrc_gz(mcontext, id);
			sa.notifyDataSetChanged();
		}
	}

	/**
	 * 进度条弹出
	 */
	@Override
	public void showProDialog(final String mes) {
		// Any earlier dialog is closed first so that pdialog tracks a single spinner.
		if (pdialog != null) {
			pdialog.cancel();
			pdialog.dismiss();
			pdialog = null;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// The dialog is built on a new thread, which needs its own Looper prepared before
				// a Dialog can be created there; Looper.loop then keeps that thread serving the
				// dialog until its looper is quit.
				Looper.prepare();
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
				// The dismiss listener is set before show so it is in place when onPostExecute
				// dismisses the dialog.
				pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);
				pdialog.show();
				Looper.loop();
			}
		});
		t.start();
	}

	/**
	 * 删除异步
	 * 
	 */
	public void asyncDeleteMesage(int index, boolean isadd) {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPostExecute(Boolean result) {
				// The spinner is closed before the result is handled, and pdialog is cleared so
				// the next call starts fresh.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// The result is true only when deletemes saw HTTP 200, ret 0 and a data string
				// containing "成功". Otherwise errormes holds the server's msg, the status text or
				// the generic failure text.
				if (result) {
					guanzhuAction(index, isadd);
				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... arg0) {
				String areaid = source.get(index).get("areaid").toString();
				String examid = source.get(index).get("id").toString();
				// The follow state becomes the extist query value: a followed entry sends 1 and an
				// unfollowed one sends 0.
				int flag = isadd ? 1 : 0;
				return deletemes(areaid, examid, flag);
			}
		};
		mytask.execute();
	}

	/**
	 * 删除
	 */
	public boolean deletemes(String areaid, String examid, int isgz) {
		// NewServerApi/attenexam?areaid= &examid= &extist= &uid=
		boolean result = false;
		try {
			// A GET request carries the area id, exam id, follow flag and the logged-in user id in
			// its query string.
			String url = LmqTools.NewServerApi + "attenexam?areaid=" + areaid + "&examid=" + examid + "&extist=" + isgz
					+ "&uid=" + LmqTools.getLoginUId(this);
			System.out.println(url);
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// Sets a 10000 ms connect timeout on the client returned by LmqTools.
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String responseText = EntityUtils.toString(entity);
			// The body is read before the status is checked, so a non-200 reply still consumes the
			// entity.
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败";
				result = false;
			} else {
				JSONObject jb = new JSONObject(responseText);
				this.errorcode = jb.getInt("ret");
				this.errormes = jb.getString("msg");
				// A nonzero ret leaves result false, with errormes holding the server's msg.
				if (this.errorcode == 0) {
					String data = jb.getString("data");
					if (data.contains("成功")) {
						result = true;
					} else {
						result = false;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
			// Any failure, whether network or JSON, replaces errormes with a generic failure text.
			result = false;
			errormes = "删除失败！！";
		}
		return result;

	}
}
