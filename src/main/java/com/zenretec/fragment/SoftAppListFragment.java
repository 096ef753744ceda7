/*
 * Loads the list of modules for the current app from the server in a background task and shows
 * them as a four-column grid. When the activity is created, asyncGetAppList first shows a spinner
 * dialog from its own looper thread. It then runs getappList off the main thread, and
 * onPostExecute closes the dialog. On success it stores the rows in the shared static source and
 * binds the adapter; otherwise it toasts errormes, which getappList fills in on the worker thread.
 * The volatile dialogDone flag lets the dialog thread and the finished task agree on whether the
 * dialog should still be visible.
 */
package com.zenretec.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenretec.adapter.SoftAppListAdapter;
import com.zenretec.expandablelistview.CustomGridView;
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

public class SoftAppListFragment extends Fragment
{
	private View mView;
	private FragmentActivity mcontext;
	private volatile ProgressDialog pdialog;
	private volatile boolean dialogDone = false;
	private CustomGridView gv;
	private SoftAppListAdapter gridsa;
	/**
	 * Static, so every instance of this fragment sees the last list that loaded successfully; it
	 * is replaced only when a fetch returns at least one row.
	 */
	public static ArrayList<HashMap<String,Object>> source;
	private boolean isStop = false;
	private String errormes="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if(mView==null)
			mView=inflater.inflate(R.layout.softapplist, null);
		// A reused view may still be attached to the container from an earlier creation, and a
		// view can have only one parent, so it is detached before being returned again.
		ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent !=null) {
            parent.removeView(mView);
        }
		gv =(CustomGridView) mView.findViewById(R.id.gridView1);
		mcontext = getActivity();
		return mView;
	}	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs on every activity creation, so a recreated fragment fetches the list again.
		asyncGetAppList();
	}
	/**
	 * Must run on the main thread after source is set; it builds a new adapter over source, and
	 * taps on grid items are accepted but do nothing.
	 */
	public void setGridView1Data(){
		gridsa=new SoftAppListAdapter(mcontext, source);
	       gv.setAdapter(gridsa);	       
	       gv.setNumColumns(4);
		   gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			}			   
		   });
	}
	public void asyncGetAppList(){
		showProDialog("");
		AsyncTask<Integer,Void,ArrayList<HashMap<String,Object>>> getlisttask=new AsyncTask<Integer,Void,ArrayList<HashMap<String,Object>>>(){
			@Override
			protected void onPostExecute(ArrayList<HashMap<String,Object>> result){
				// Set before dismissing so that a dialog thread which has not yet shown its dialog
				// will dismiss it right after showing it.
				dialogDone = true;
				if(pdialog != null)  
				{
					pdialog.cancel();
					pdialog.dismiss();
				}			
				// Every failure path of getappList returns null, so the grid keeps its previous
				// adapter and only a message is shown.
				if(result!=null && result.size()>0)
				{
					source=result;
					setGridView1Data();
	    		}
	    		else{
	    			// errormes may hold the server's msg text; a fixed message is used when it is
	    			// empty or the literal string null.
	    			if(!errormes.equalsIgnoreCase("") && !errormes.equalsIgnoreCase("null")){
	    				Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
	    			}
	    			else{
	    				Toast.makeText(mcontext,"\u5217\u8868\u83b7\u53d6\u5931\u8d25", Toast.LENGTH_SHORT).show();
	    			}
	    		}
			}
			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Integer... params) {
				// params[0] is the 0 passed to execute; getappList does not use it to build the
				// request.
				return getappList(params[0]);
			}							
		};
		getlisttask.execute(0);
	}
	/**
	 * Runs on the worker thread: it GETs appmodules for the current appid and expects a JSON
	 * object with an integer ret, a string msg and an array data. It returns null, with errormes
	 * set, on a non-200 status, a nonzero ret, an empty data array or any exception. Otherwise it
	 * returns one map per array element, holding that element's integer id and string title.
	 */
	public ArrayList<HashMap<String,Object>> getappList(int parentid){
    	//get请求url 		
		String getexamlisturl = LmqTools.BaseServerAPI+"appmodules?appid="+LmqTools.getCurrentAppid(mcontext);
		ArrayList<HashMap<String,Object>> examslist=null;
		try{		
			HttpGet httpGet = new HttpGet(getexamlisturl);
			DefaultHttpClient httpclient=LmqTools.getHttpClient();		
			HttpResponse response =httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String retSrc = null;
			retSrc = EntityUtils.toString(entity);
			int status_code=response.getStatusLine().getStatusCode();
			System.out.println(status_code+"  "+retSrc);
			if(status_code!=200)
			{
				errormes=status_code+"\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\uff01";
				return null;
			}
			JSONArray jArr = new JSONArray();
			JSONObject jb=new JSONObject(retSrc);
			int error=jb.getInt("ret");
			// msg is stored before ret is checked, so the server's own message is what gets shown
			// when ret is nonzero.
			errormes=jb.getString("msg");
			if(error!=0)
			{
				return null;
			}
			jArr =jb.getJSONArray("data");
			if(jArr.toString().equalsIgnoreCase("[]"))
			{
				errormes="\u8be5\u7f51\u7ad9\u6ca1\u6709\u5e94\u7528\uff01";
				return null;
			}
			if(jArr.length()>0){
				examslist=new ArrayList<HashMap<String,Object>>();
				for(int i=0;i<jArr.length();i++){
		    		HashMap<String,Object> app = new HashMap<String,Object>();
		    		JSONObject jObj=jArr.getJSONObject(i);
		    		// getInt and getString throw if a key is missing, which lands in the catch and
		    		// discards the whole list.
		    		app.put("id", jObj.getInt("id"));//模块id
		    		app.put("title",jObj.getString("title"));//标题
		    		examslist.add(app);
		    	}
			}
		}catch(Exception e){
			System.out.println("getexamlist error happened  ");
			errormes="\u83b7\u53d6\u5e94\u7528\u5217\u8868\u51fa\u73b0\u5f02\u5e38\u9519\u8bef\uff01";
			examslist=null;
			e.printStackTrace();
		}     
        return examslist;  
    } 
	/**
	 * The dialog is created on a new thread that prepares its own Looper, so the dialog belongs to
	 * that thread; Looper.loop() then blocks that thread for as long as its looper keeps running.
	 */
	public void showProDialog(final String mes){
		dialogDone = false;
		Thread t = new Thread(
				new Runnable(){
					@Override
					public void run() {	
						Looper.prepare();
						pdialog = new ProgressDialog(mcontext);
						pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pdialog.setTitle("");
						pdialog.setMessage(mes);
						pdialog.setIndeterminate(false);
						pdialog.setCancelable(true);
						pdialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface p){
								isStop = true;
							}});
						pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);
						pdialog.show();		
						// Covers the case where onPostExecute ran before pdialog was assigned and
						// so could not dismiss it.
						if(dialogDone)
							pdialog.dismiss();
						Looper.loop();
						}	});  
			t.start();
	}
	
}
