/*
 * Lists the exams for one category and the current year in a single-column grid and lets the user
 * pick one before moving on to ChooseService. onCreate reads the category from the "ksid" extra.
 * asyncGetKSlist then fetches the items through getServicelist in the background and hands them to
 * setGridView1Data on the UI thread. Tapping a row marks it in the adapter and stores its id and
 * title in selectedks and selectedksname. The submit button forwards these as "ksid" and "ksname",
 * or shows a toast if nothing is selected.
 */
package com.zenretec.dingzhi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.zenretec.adapter.ExamGroupsItem;
import com.zenretec.adapter.ExamTypeListAdapter;
import com.zenretec.expandablelistview.CustomGridView;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class KSList extends MyActivity  {
	private ArrayList<ExamGroupsItem> source;
	private ExamTypeListAdapter sa;
	private CustomGridView gridView1;
	/**
	 * These become the year and catid query parameters in getServicelist.
	 */
	private String  selectedYear="",kstype="";
	private String errormes="";
	private ProgressDialog pdialog;
	/**
	 * Stay empty until a row is tapped; submit uses the length of selectedks to tell whether a
	 * choice was made.
	 */
	private String selectedks="",selectedksname="";
	
	@Override
	public void onCreate() {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchks);
		// An exception from reading the extras, init or starting the fetch is printed, and the
		// activity stays open without its list.
		try {
			selectedYear=this.getIntent().getStringExtra("selectedYear");
			Calendar c = Calendar.getInstance(); 
			// The value sent as year is always the current calendar year as a decimal string,
			// whatever the "selectedYear" extra held.
			selectedYear=""+c.get(Calendar.YEAR);
			kstype=this.getIntent().getStringExtra("ksid");
			
			init();
			asyncGetKSlist();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void init(){
		gridView1=(CustomGridView)findViewById(R.id.gridView1);
		Button back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {

				KSList.this.finish();
			}

		});
		Button submit=(Button)findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				if(selectedks.length()>0){
					Intent it2=new Intent(KSList.this,ChooseService.class);
					it2.putExtra("ksid", selectedks);
					it2.putExtra("ksname", selectedksname);
					KSList.this.startActivity(it2);
				}//end if
				else{
					Toast.makeText(KSList.this, "请选择考试！", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	public void setGridView1Data(){
		// A null or empty source hides the grid; otherwise a new adapter replaces any earlier one.
		if(source==null||source.size()==0){
			gridView1.setVisibility(View.GONE);
		}//end if
		else{
			sa=new ExamTypeListAdapter(this,source);
			gridView1.setAdapter(sa);
			gridView1.setNumColumns(1);
			gridView1.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Redraws the rows so the adapter can mark the chosen position. position
					// indexes source directly because the adapter was built from that same list.
					sa.setSeclection(position);
					sa.notifyDataSetChanged();
					selectedks=source.get(position).getId();
					selectedksname=source.get(position).getTitle();
				}
			});
		}//end else
	}

	public void asyncGetKSlist(){
		AsyncTask<Void, Void, ArrayList<ExamGroupsItem>> mytask = new AsyncTask<Void, Void, ArrayList<ExamGroupsItem>>() {
			protected void onPostExecute(ArrayList<ExamGroupsItem> result) {
				if(pdialog!=null){
					pdialog.cancel();
					pdialog.dismiss();
					pdialog=null;
				}//end if
				// An empty list is treated as a failure: source is cleared, errormes is toasted,
				// and setGridView1Data then hides the grid.
				if(result!=null&&result.size()>0){
					source=result;
					

				}//end if
				else{
					source=null;
					Toast.makeText(KSList.this, errormes, Toast.LENGTH_SHORT).show();
				}//end else
				setGridView1Data();
			}

			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<ExamGroupsItem> doInBackground(Void... params) {
				return getServicelist();
			}
		};
		mytask.execute();
	}
	/**
	 * Returns one ExamGroupsItem per element of the "data" array for HTTP 200 with ret 0.
	 * Otherwise it returns null, leaving the server msg in errormes when ret is not 0. It uses the
	 * no-data text when "data" is JSON null or "[]", and a fixed failure text for a non-200 status
	 * or any exception.
	 */
	public ArrayList<ExamGroupsItem> getServicelist(){
		ArrayList<ExamGroupsItem> servicelist = null;
		String url=LmqTools.BaseServerService
				+"servid=F0000041"
				+"&appid="+LmqTools.getCurrentAppid(this)
				+"&catid="+kstype
				+"&year="+selectedYear
				+"&typeid=1";
		
		System.out.println(url);
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient=LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity=response.getEntity();
			String str=EntityUtils.toString(entity);
			System.out.println(str);
			int status_code = response.getStatusLine().getStatusCode();
			if(status_code == 200){
				JSONObject   jb=new JSONObject(str);
				int ret=jb.getInt("ret");
				errormes=jb.getString("msg");
				if(ret==0){
					// Catches an empty array before parsing. For example {"ret":0,"data":[]}
					// returns null with the no-data text instead of an empty list.
					if(jb.getString("data")==null||jb.getString("data").equalsIgnoreCase("null")||jb.getString("data").equalsIgnoreCase("[]")){
						errormes="没有相关数据";
						return null;
					}//end if
					JSONArray   jarray=jb.getJSONArray("data");
					if(jarray==null&&jarray.length()<=0)	{
						errormes="没有相关数据";
						return null;
					}//end if
					servicelist = new ArrayList<ExamGroupsItem>();  
					for (int i = 0; i < jarray.length(); i++) {  
						JSONObject   jb0=jarray.getJSONObject(i);
						// Only id and title come from the server; the other constructor arguments
						// are fixed empty strings and false.
						ExamGroupsItem ni=new ExamGroupsItem(jb0.getString("id"),"", jb0.getString("title"),"",false,"");
						servicelist.add(ni);
					}//end for
				}//end if
				else
					servicelist=null;
				
			}//end if
			else{
				errormes="获取考试列表失败！";
				servicelist=null;
			}
			
		} catch (Exception e) {
			System.out.println( "login error happened  "  );
			errormes="获取考试列表失败！";
			e.printStackTrace();
			servicelist=null;
		} 
	
		return servicelist;
	}
	@Override
	public void showProDialog(final String mes) {
		 // Called from onPreExecute on the UI thread, so runOnUiThread runs the block at once and
		 // pdialog exists before the background fetch begins.
		 runOnUiThread(new Runnable(){
	    		public void run(){
	    			pdialog = new ProgressDialog(KSList.this);
	    			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    			pdialog.setTitle("");
	    			pdialog.setMessage(mes);
	    			pdialog.setIndeterminate(false);
	    			pdialog.setCancelable(true);
	    			pdialog.show();
	    		}
	    	});
		  
	}
	}
