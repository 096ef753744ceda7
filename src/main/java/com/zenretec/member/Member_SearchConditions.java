/*
 * Shows a fixed pick list and returns the chosen entry to the caller through setResult. The funid
 * extra selects the list: 0 gives the last three years, any other value gives three query types.
 * onCreate calls init, then initYear or initCXX fills source, and setListView binds the list with
 * a click handler. That handler returns appname and appid, plus typeid only when funid is exactly
 * 1. tranNewsData turns a JSON array of app records into the same map shape.
 */
package com.zenretec.member;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.zenretec.adapter.AppidsListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*查询项
 */
public class Member_SearchConditions extends MyActivity{
	/**
	 * These function ids become the appid values of the query-type entries.
	 */
	public static int FuncId_ZS=22;//证书
	public static int FuncId_ZKZ=23;//准考证
	public static int FuncId_CJ=21;//成绩
	public static int FuncId_Pwd=24;//密码重置

	private ProgressDialog pdialog;
	private String errormes="";
	private ListView lv;
	/**
	 * Any nonzero funid shows the query list, but typeid is added to the result only when this
	 * equals 1.
	 */
	private int type=0;//页面类型  1查询项 0年份
	
	private AppidsListAdapter sa;
	private Context mcontext;
	private ArrayList<HashMap<String, Object>> source;
	private int errorcode=0;
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_appids);
		mcontext=this;
		// A missing funid reads as 0 and shows the year list.
		type=getIntent().getIntExtra("funid", 0);
		init();
		if(type==0)
			initYear();
		else
			initCXX();
	}
	public void init(){
		Button back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Member_SearchConditions.this.finish();
			}
			
		});
		Button title=(Button)findViewById(R.id.title);
		title.setText("查询项");
		lv=(ListView)findViewById(R.id.list);
	}
	public void initCXX(){
		source=new ArrayList<HashMap<String,Object>>();
		
		HashMap<String,Object> data=new HashMap<String,Object>();
		data.put("appid", FuncId_ZKZ);
		data.put("name", "准考证");
		HashMap<String,Object> data2=new HashMap<String,Object>();
		data2.put("appid", FuncId_ZS);
		data2.put("name", "证书");
		HashMap<String,Object> data3=new HashMap<String,Object>();
		data3.put("appid", FuncId_CJ);
		data3.put("name", "成绩");
		
		// The insertion order fixes typeid, since it is position+1: 成绩 gives 1, 证书 gives 2 and 准考证
		// gives 3.
		source.add(data3);
		source.add(data2);
		source.add(data);
		setListView();
	}
	/**
	 * Years are listed ascending: with current year Y the entries are Y-2, Y-1, Y. Each appid
	 * holds the year as an Integer and its name adds the 年 suffix.
	 */
	public void initYear(){
		int currentyear=Calendar.getInstance().get(Calendar.YEAR);
		source=new ArrayList<HashMap<String,Object>>();
		
		HashMap<String,Object> data=new HashMap<String,Object>();
		data.put("appid", (currentyear-2));
		data.put("name", (currentyear-2)+"年");
		source.add(data);
		
		HashMap<String,Object> data2=new HashMap<String,Object>();
		data2.put("appid", (currentyear-1));
		data2.put("name", (currentyear-1)+"年");
		source.add(data2);
		
		HashMap<String,Object> data3=new HashMap<String,Object>();
		data3.put("appid",currentyear);
		data3.put("name", currentyear+"年");
		source.add(data3);
		
		setListView();
	}
	public ArrayList<HashMap<String,Object>> tranNewsData(String jsonStr){
		ArrayList<HashMap<String,Object>> list=null;
		// An empty string, an empty array or any parse error all return null.
		if(jsonStr.length()==0)
			return list;
		
		try{

			JSONArray array=new JSONArray(jsonStr);
			
			if(array!=null&&array.length()>0){
				list=new ArrayList<HashMap<String,Object>>();
				for(int i=0;i<array.length();i++){
					HashMap<String,Object> data=new HashMap<String,Object>();
					JSONObject jb0=array.getJSONObject(i);
					
					// Each field is read with getString, so one missing key makes the whole parse
					// return null.
					data.put("appid", jb0.getString("appid"));
					data.put("name", jb0.getString("name"));
					data.put("displayname", jb0.getString("displayname"));
					data.put("icon", jb0.getString("icon"));
					data.put("description", jb0.getString("description"));
					data.put("createdon", jb0.getString("createdon"));
					data.put("areaid", jb0.getString("areaid"));
					data.put("cityid", jb0.getString("cityid"));
					list.add(data);
				}
				return list;
			}
		}catch(Exception e){
			e.printStackTrace();
			list=null;
		}
		return list;
	}
	
	//加圈
	@Override
	public void showProDialog(final String mes) {
		// The dialog is built on a new thread that prepares its own Looper and then loops, so that
		// thread keeps running after show.
		Thread t = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				pdialog = new ProgressDialog(Member_SearchConditions.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
				pdialog.setTitle("");// 设置ProgressDialog
										// 标题
				pdialog.setMessage(mes);// 设置ProgressDialog
													// 提示信息
				pdialog.setIndeterminate(false);// 设置ProgressDialog 的进度条是否不明确
				pdialog.setCancelable(true);// 设置ProgressDialog
													// 是否可以按退回按键取消
				pdialog.show();
				Looper.loop();
			}
		});
		t.start();
	}
	public void setListView() {
		try {
			// An empty source hides the list rather than showing it empty.
			if(source==null||source.size()==0)
			{
				lv.setVisibility(View.GONE);
				return;
			}
			sa = new AppidsListAdapter(mcontext, source);
			lv.setVisibility(View.VISIBLE);
			
			// The drawable divider is 1 pixel high, and a cache colour hint of 0 keeps the
			// background transparent while scrolling.
			lv.setDivider(getResources().getDrawable(R.drawable.line2));
			lv.setDividerHeight(1);
			lv.setCacheColorHint(0);
			lv.setAdapter(sa);
			
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					Intent it=new Intent();
					// Both values pass through toString, so an Integer appid such as 22 is
					// returned as the text "22".
					it.putExtra("appname", source.get(position).get("name").toString());
					it.putExtra("appid", source.get(position).get("appid").toString());	
					if(type==1)
						it.putExtra("typeid", position+1);
					
					setResult(RESULT_OK,it);
					Member_SearchConditions.this.finish();
					
				}
				
			});
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
