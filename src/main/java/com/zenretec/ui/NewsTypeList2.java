/*
 * Shows news categories in a three-column grid and drills into a category's children in the same
 * grid. The fetch path is a background task that calls getNewsTypelist, after which onPostExecute
 * stores source and calls setGridView1Data. ischild records whether the grid holds top-level
 * categories or one category's children. Choosing a category with children sets ischild and
 * refills the grid, while tapping gridView1Title clears it and refills from source. The index
 * fields remember which cell was highlighted so its colour can be reset on the next tap.
 */
package com.zenretec.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.NewsGroupsItem;
import com.zenretec.adapter.NewsTypeAdapter2;
import com.zenretec.expandablelistview.CustomGridView;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻类别
 * */
public class NewsTypeList2 extends MyActivity{
	private CustomGridView gridView1;
	private CustomGridView gridView2;
	/**
	 * Header showing the opened parent's title; visible only while children fill the grid, and
	 * tapping it returns to the top level.
	 */
	private TextView gridView1Title;
	private 
	NewsTypeAdapter2 sa;
	private ArrayList<NewsGroupsItem> source;
	private String errormes = "";
	private ProgressDialog pdialog;  //异步加载旋转框
	/**
	 * Indexitem1 is the highlighted cell position at the top level.
	 */
	private int Indexitem1=0,Indexitem2 = 0;
	/**
	 * Highlighted cell position while children are shown.
	 */
	private int Indexitem_child = 0;
	/**
	 * Read at tap time to decide whether a tap opens the news list or may drill down.
	 */
	private boolean ischild=false;
	@Override	
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //设置无标题
		setContentView(R.layout.newstypelist2);
		init();
		asyncGetTypelist();
	}

	public void init(){
		gridView1=(CustomGridView)findViewById(R.id.gridView1);
		gridView2=(CustomGridView)findViewById(R.id.gridView2);
		gridView1Title = (TextView)findViewById(R.id.gridView1_title);
		Button back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView1Title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Returning to the top level clears the flag and hides the header before refilling
				// the grid from source.
				ischild = false;
				gridView1Title.setVisibility(View.GONE);
				setGridView1Data(source);
			}
		});
		ischild=false;
	}
	//异步获取新闻类别列表
	public void asyncGetTypelist(){
		AsyncTask<Void, Void, ArrayList<NewsGroupsItem>> mytask= new AsyncTask<Void, Void, ArrayList<NewsGroupsItem>>() {
			@Override
			protected void onPostExecute(ArrayList<NewsGroupsItem> result) {
				if(pdialog!=null){
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if(result!=null&&result.size()>0){
					source=result;
				}
				else{
					source=null;
					Toast.makeText(NewsTypeList2.this, errormes, Toast.LENGTH_SHORT).show();
				}
				// A null source reaches setGridView1Data and hides the grid.
				setGridView1Data(source);
			}
			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}		
			@Override
			protected ArrayList<NewsGroupsItem> doInBackground(Void... params) {
				return getNewsTypelist();
			}
		};
		mytask.execute();
	}
	@Override
	public void showProDialog(final String mes) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pdialog = new ProgressDialog(NewsTypeList2.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}
	
	public void setGridView1Data(final ArrayList<NewsGroupsItem> datas){
		// Each call replaces the adapter and the click listener, and the listener captures this
		// call's datas, so taps index into whichever list is currently shown.
		if(datas==null||datas.size()==0){
			gridView1.setVisibility(View.GONE);
		}
		else
		{
			 sa=new NewsTypeAdapter2(this,datas);
			gridView1.setAdapter(sa);
			gridView1.setNumColumns(3);
			gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if(ischild){
						// getChildAt returns null for a position with no cell, so the old
						// highlight is reset only when that cell exists.
						View oldChild = gridView1.getChildAt(Indexitem_child);
						if (oldChild != null) {
							oldChild.setBackgroundColor(Color.rgb(173, 221, 242));
						}
						// The tapped cell turns dark blue and its position is saved for the next
						// reset to light blue.
						if(gridView1.getChildAt(arg2).getId()==arg1.getId()){
							gridView1.getChildAt(arg2).setBackgroundColor(Color.rgb(56, 160, 206));
							Indexitem_child = arg2;
						}
						LmqTools.setCurrentNewsTypeId(NewsTypeList2.this, datas.get(arg2).id);
						Intent it =new Intent(NewsTypeList2.this,NewsList.class);
						startActivity(it);
					}else{
						// Resets the previous top-level highlight to light blue before marking the
						// new one.
						gridView1.getChildAt(Indexitem1).setBackgroundColor(Color.rgb(173, 221, 242));
						if(gridView1.getChildAt(arg2).getId()==arg1.getId()){
							gridView1.getChildAt(arg2).setBackgroundColor(Color.rgb(56, 160, 206));
							Indexitem1 = arg2;
						}
						// For example, a category whose children string is empty opens NewsList at
						// once; otherwise the header shows its title and the grid is refilled with
						// getChildlist, so the next tap is handled as a child pick.
						if(datas.get(arg2).children.length()==0){//没有子菜单
							LmqTools.setCurrentNewsTypeId(NewsTypeList2.this, datas.get(arg2).id);
							Intent it =new Intent(NewsTypeList2.this,NewsList.class);
							startActivity(it);
						}else{//有子菜单
							gridView1Title.setVisibility(View.VISIBLE);
							gridView1Title.setText(datas.get(arg2).getTitle());
							ischild = true;
							setGridView1Data(datas.get(arg2).getChildlist());
						}
					}
				}
			});
		}
	}
	
	/**
	 * 获取新闻的类别列表
	 */
	public ArrayList<NewsGroupsItem> getNewsTypelist(){
		// Same request as the list screen: base address, current appid and a fixed service id,
		// with the URL and the body printed.
		String url=LmqTools.BaseServerService+"appid="+LmqTools.getCurrentAppid(this)+"&servid=F0000022";
		System.out.println(url);
		ArrayList<NewsGroupsItem> list;
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient =LmqTools.getHttpClient();
			// Adds each cookie held in KSBApp.cookies to the client before the request.
			if(KSBApp.cookies!=null&&KSBApp.cookies.size()>0){
				for(int i=0;i<KSBApp.cookies.size();i++){
					httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
				}
			}
			HttpResponse response =  httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str=EntityUtils.toString(entity);
			System.out.println(str);
			int status_code = response.getStatusLine().getStatusCode();
			if(status_code == 200)  //请求正常
			{
				JSONObject jb=new JSONObject(str);
				// ret 0 means success; msg is kept as errormes, so a nonzero ret shows the
				// server's own text.
				int error=jb.getInt("ret");
				errormes=jb.getString("msg");
				if(error == 0){  //请求成功
					// A missing data key throws into the catch, and the literal text null gives
					// the no-data message.
					if(jb.getString("data")!=null&&!jb.getString("data").equalsIgnoreCase("null"))  
					{  
						JSONArray jarray=jb.getJSONArray("data");
						if(jarray==null&&jarray.length()<=0){
							list=null;
						}
						else{
							list=new ArrayList<NewsGroupsItem>();
							for(int i=0;i<jarray.length();i++)
							{
								JSONObject jb0=jarray.getJSONObject(i);
								// A missing children key leaves an empty string, which the grid's
								// click handler treats as a leaf category.
								String childrenstr = "";
								if(jb0.has("children")){
									childrenstr = jb0.getString("children");
								}
								boolean noChildren=false;
								if(childrenstr.length()==0){
									noChildren=true;
								}
								// A missing id, parentid or title throws, and the catch drops the
								// whole list.
								NewsGroupsItem ni=new NewsGroupsItem(jb0.getString("id"), jb0.getString("parentid"), jb0.getString("title"), noChildren, childrenstr, false);
								list.add(ni);
							}
						}
					}else{
						errormes="没有相关数据";
						list=null;
					}
				}
				else {
					list=null;
				}
			}else{
				errormes="获取新闻类别失败！";
				list=null;
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes="获取新闻类别失败！";
			e.printStackTrace();
			list=null;	
		}
		return list;
	}	
	/**
	 * 解析子菜单列表
	 */
	public ArrayList<HashMap<String,Object>> getChildrenData(String childrenstr){
		ArrayList<HashMap<String,Object>> list;
        // Parses a children array into id, title and children maps; empty input or any element
        // missing appid, name or children returns null.
        if (childrenstr == null || childrenstr.length() == 0) {
            list = null;
        } else {
            try {
                JSONArray jarray = new JSONArray(childrenstr);
                if (jarray == null && jarray.length() <= 0) {
                    list = null;
                } else {
                    list = new ArrayList<HashMap<String, Object>>();
                    for (int i = 0; i < jarray.length(); i++) {
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        JSONObject jb0 = jarray.getJSONObject(i);
                        data.put("id", jb0.getString("appid"));
                        data.put("title", jb0.getString("name"));
                        data.put("children", jb0.getString("children"));
                        list.add(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                list = null;
            }
        }
        return list;
	}
}
