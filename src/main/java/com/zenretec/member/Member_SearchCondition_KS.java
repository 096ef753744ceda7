/*
 * Lets the user pick an exam category fetched from the server, then opens Member_SearchKS for it
 * and passes that screen's pick back to this screen's own caller. onCreate reads appid, year and
 * typeId from the intent, init wires the views, and asyncGetTypelist shows a spinner, runs
 * getNewsTypelist off the UI thread and hands the list to setGridView1Data. A category tap starts
 * Member_SearchKS with request code 1. onActivityResult turns the returned extras into this
 * activity's result and finishes.
 */
package com.zenretec.member;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.ExamGroupsItem;
import com.zenretec.adapter.ExamTypeListAdapter;
import com.zenretec.adapter.SearchConditionListAdapter;
import com.zenretec.expandablelistview.CustomGridView;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Member_SearchCondition_KS extends MyActivity {

	private TextView ksyeartext;
	private TextView gridView1Title;
    private CustomGridView gridView1,gridView2;
	private ExamTypeListAdapter sa;
	private SearchConditionListAdapter sa2;

    /**
     * source is null until a fetch returns at least one item, and is reset to null on an empty or
     * failed fetch; tempsource holds the year entries built by setGridView2Data.
     */
    private ArrayList<ExamGroupsItem> source,tempsource;
    /**
     * Shown as a toast when the fetch yields nothing; getNewsTypelist fills it from the server's
     * "msg" or from a fixed failure text.
     */
    private String errormes="";
	private ProgressDialog pdialog;

	private boolean ischild=false;
	private int Indexitem_child=0;
	private int Indexitem1=0;
	/**
	 * Kept as a string: onCreate builds it from the int extra "typeId" with a default of 1, so a
	 * missing extra gives "1".
	 */
	private String typeId="";
	/**
	 * Stays empty until a category is tapped; the year grid checks for length zero to require a
	 * category first.
	 */
	private String selectedId="";
	private String selectedYear="";
	private String appid="";


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any OK result with data counts as the search
		// screen's pick. "selectedks" and "ksname" are passed on as "resultid" and "resultname",
		// and finishing returns the user straight to the caller.
		if(resultCode==RESULT_OK&&data!=null){
			String ksid=data.getStringExtra("selectedks");
			String ksname=data.getStringExtra("ksname");
			Intent it=new Intent();
			it.putExtra("resultid",ksid);
			it.putExtra("resultname",ksname);
			setResult(RESULT_OK,it);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the adapter and listener on each return to the front, but only once a fetch has
		// loaded items; the first binding comes from onPostExecute.
		if(source!=null&&source.size()>0){
			setGridView1Data();
		}
	}

	@Override
	public void onCreate() {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_searchcondition_kstype);

		//设置数据
        try{
            appid=this.getIntent().getStringExtra("appid");
			selectedYear=this.getIntent().getStringExtra("year");
            typeId=this.getIntent().getIntExtra("typeId",1)+"";

			init();

            // Started after init so the grid views exist when onPostExecute calls
            // setGridView1Data. An exception here is only printed, which leaves the screen without
            // data.
            asyncGetTypelist();
        }catch(Exception e){
            e.printStackTrace();
        }
	}



	public void init(){
		gridView1=(CustomGridView)findViewById(R.id.gridView1);
		gridView2=(CustomGridView)findViewById(R.id.gridView2);
		Button back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Member_SearchCondition_KS.this.finish();
			}
		});
	}



	public void setGridView1Data(){
		// With no items the category grid is hidden instead of being shown empty.
		if(source==null||source.size()==0){
			gridView1.setVisibility(View.GONE);
		}else{
			sa=new ExamTypeListAdapter(this,source);
			gridView1.setAdapter(sa);
			gridView1.setNumColumns(1);

			gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Highlights the tapped row and stores its id, then sends typeId as a string
					// extra together with the year, category and appid.
					sa.setSeclection(arg2);
					sa.notifyDataSetChanged();
					selectedId = source.get(arg2).getId();
					if (Integer.valueOf(typeId) == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
						Intent it = new Intent(Member_SearchCondition_KS.this, Member_SearchKS.class);
						it.putExtra("typeId", typeId);
						it.putExtra("selectedYear", selectedYear);
						it.putExtra("kstype", selectedId);
						it.putExtra("appid", appid);
						startActivityForResult(it, 1);
					}else{
						Intent it = new Intent(Member_SearchCondition_KS.this, Member_SearchKS.class);
						it.putExtra("typeId", typeId);
						it.putExtra("selectedYear", selectedYear);
						it.putExtra("kstype", selectedId);
						it.putExtra("appid", appid);
						startActivityForResult(it, 1);
					}
				}
			});
		}

	}

	/**
	 * Needs sa to be built and source to be non-empty, which holds only after a successful fetch.
	 */
	public void setDefaultData(){
		sa.setSeclection(0);
		selectedId=source.get(0).getId();
		sa.notifyDataSetChanged();
	}



	public void setGridView2Data(){

		// The years offered are the current year and the two before it: a current year of N gives
		// N, N-1 and N-2, shown in three columns.
		Calendar calendar= Calendar.getInstance();
		int currentyear=calendar.get(Calendar.YEAR);

		tempsource = new ArrayList<ExamGroupsItem>();

			ExamGroupsItem ni=new ExamGroupsItem("","",currentyear+"","",false,"");
			ExamGroupsItem ni2=new ExamGroupsItem("","",(currentyear-1)+"","",false,"");
			ExamGroupsItem ni3=new ExamGroupsItem("","",(currentyear-2)+"","",false,"");
			tempsource.add(ni);
			tempsource.add(ni2);
			tempsource.add(ni3);

		sa2=new SearchConditionListAdapter(this,tempsource);
		gridView2.setAdapter(sa2);
		gridView2.setNumColumns(3);

		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
				sa2.setSeclection(arg2);
				sa2.notifyDataSetChanged();
				selectedYear=tempsource.get(arg2).title;
				// Without a chosen category a year tap only shows a toast. With one,
				// Member_SearchKS is started without asking for a result, so onActivityResult is
				// not reached from this path; the caller's "title" extra is forwarded.
				if(selectedId.length()==0){
					Toast.makeText(Member_SearchCondition_KS.this, "请选择考试类别！", Toast.LENGTH_SHORT).show();
				}else{
					Intent it=new Intent(Member_SearchCondition_KS.this,Member_SearchKS.class);
					it.putExtra("typeId",typeId);
					it.putExtra("title",getIntent().getStringExtra("title"));
					it.putExtra("selectedYear",selectedYear);
					it.putExtra("kstype",selectedId);
					startActivity(it);
				}


			}
		});
	}


	public void asyncGetTypelist(){
		AsyncTask<Void, Void, ArrayList<ExamGroupsItem>> mytask=new AsyncTask<Void, Void, ArrayList<ExamGroupsItem>>(){

			@Override
			protected void onPostExecute(ArrayList<ExamGroupsItem> result) {
				if(pdialog!=null){
					pdialog.cancel();
					pdialog.dismiss();
					pdialog=null;
				}

				// An empty list counts as a failure: source becomes null, errormes is shown, and
				// setGridView1Data hides the grid.
				if(result!=null&&result.size()>0){
					source=result;
				}else{
					source=null;
					Toast.makeText(Member_SearchCondition_KS.this, errormes, Toast.LENGTH_SHORT).show();
				}

				setGridView1Data();
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<ExamGroupsItem> doInBackground(Void... params) {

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
				// The dialog is built on the UI thread, so pdialog is set before the task can
				// finish.
				pdialog = new ProgressDialog(Member_SearchCondition_KS.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}

	public ArrayList<ExamGroupsItem> getNewsTypelist() {

		ArrayList<ExamGroupsItem> list = null;

		// Appends appid and a fixed service id to the shared base server address.
		String url = LmqTools.BaseServerService + "appid="+appid+"&servid=F0000032";

		System.out.println(url);
		try {
			HttpGet httpGet = new HttpGet(url);

			DefaultHttpClient httpclient = LmqTools.getHttpClient();

	        // Copies the app-wide cookies into the client's store, so the request carries the
	        // existing session.
	        if(KSBApp.cookies!=null&&KSBApp.cookies.size()>0){
	            for(int i=0;i<KSBApp.cookies.size();i++){
	            	httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));  
	            }
	        }
			
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// The body is read before the status check; any status other than 200 sets a fixed
			// failure message, and the list stays null.
			String str = EntityUtils.toString(entity);
			System.out.println(str);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == HttpStatus.SC_OK) {
				JSONObject jb = new JSONObject(str);

				// A "ret" of 0 means success. "msg" is kept in errormes even then, and is shown
				// only if the list ends up empty.
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					// A "data" value equal to the text "null", in any case, returns null with the
					// no-data message; a missing "data" key throws and ends in the catch.
					if(!(jb.getString("data")!=null&&!jb.getString("data").equalsIgnoreCase("null"))){
						errormes="没有相关数据";
						return null;
					}
					JSONArray jarray = jb.getJSONArray("data");
					if (jarray != null || jarray.length() > 0) {
						list = new ArrayList<ExamGroupsItem>();
						for (int i = 0; i < jarray.length(); i++) {							
							JSONObject jb0 = jarray.getJSONObject(i);
							
							String childrenstr=jb0.getString("children");
							boolean isleaf=false;
							// An empty "children" string marks a leaf. Leaves get an empty short
							// title and never read "shorttitle", so only non-leaf items must carry
							// that key.
							if(childrenstr.length()==0){
								isleaf=true;
							}else{
								isleaf=false;
							}
							ExamGroupsItem ni=new ExamGroupsItem(jb0.getString("id"),
									jb0.getString("parentid"),
									jb0.getString("title"),isleaf?"":jb0.getString("shorttitle"),
									isleaf,
									childrenstr);
							list.add(ni);
						}
					}
				}
			} else {
				errormes="获取数据失败！";
			}

		} catch (Exception e) {
			// Any exception, including a key missing from a single item, throws away the whole
			// list and returns null.
			System.out.println("login error happened  ");
			errormes="获取数据失败！";
			e.printStackTrace();
			list = null;
		}
		return list;
	}


	/**
	 * Turns a children JSON string into maps keyed "id", "title" and "children", read from
	 * "appid", "name" and "children". Null or empty input returns null, and so does a parse error.
	 */
	public ArrayList<HashMap<String, Object>> getChildrenData(String childrenstr) {
		ArrayList<HashMap<String, Object>> list=null;
		if(childrenstr==null||childrenstr.length()==0){
			return null;
		}
		try {
			JSONArray jarray;

			jarray = new JSONArray(childrenstr);
			if (jarray != null || jarray.length() > 0) {
				list = new ArrayList<HashMap<String,Object>>();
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
		return list;

	}
}
