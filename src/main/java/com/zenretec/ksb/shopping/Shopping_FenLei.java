/*
 * Shows a category list fetched from the server and lets the user go deeper into it, search it or
 * open goods lists for a category. onCreate reads the title, pid and typeid extras and calls
 * asyncgetExamClass. That method fetches the top level through getExamList(String) on an AsyncTask
 * and hands the rows to setData, where tapping a row opens Shopping_List. getNextMenu,
 * showListDialog, goShop and searchList follow the same pattern: showProDialog, a background HTTP
 * POST whose JSON is parsed into maps, then onPostExecute dismisses pdialog and either swaps the
 * adapter or shows a toast. Background methods report failure only through a null result plus the
 * shared errormes field, which onPostExecute reads once the task ends.
 */
package com.zenretec.ksb.shopping;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shopping_FenLei  extends MyActivity{

	/**
	 * Stack of parent ids visited while going deeper: getNextMenu and showListDialog push onto it,
	 * and getNextMenu with index -1 pops. It is only created in searchList, which pushes the first
	 * result's parentid.
	 */
	private ArrayList<Integer> lastparentid;
	/**
	 * Static, so the rows are shared across instances. It is replaced whole on each successful
	 * fetch, and the click handler in setData indexes it by list position, so it must hold the
	 * rows the current adapter shows.
	 */
	public static ArrayList<HashMap<String, Object>> exams;
	private ListView lv;
    private SimpleAdapter sa;
	/**
	 * Incremented only when a fetch method reaches its end (success or caught exception); the
	 * early returns for bad status, error code or empty data skip it.
	 */
	private int call_id=0;//连接服务器的次数
	/**
	 * Set only from pdialog's cancel listener.
	 */
	private boolean isStop=false;
	/**
	 * Written on background threads and read in onPostExecute. It may hold the server's msg text,
	 * or the string "null" when the server sends a JSON null, which some toasts treat as empty.
	 */
	private String errormes = "";//错误提示信息
	/**
	 * Holds only the most recently created dialog; each onPostExecute cancels and dismisses
	 * whatever it points to at that moment.
	 */
	private ProgressDialog pdialog;//加载列表
    /**
     * Goods type chosen in showListDialog: 1 books, 2 cds, 3 lessons. getShopList stamps it on
     * each row as a string, and goShop passes it on as an int extra.
     */
    private int typeid=1;
    private boolean isshow=true;
    /**
     * Parent id from the "pid" extra, sent by asyncgetExamClass for the first fetch.
     */
    private String pid="";
    /**
     * Copy of the "typeid" extra; the request and the click handler read the extra from
     * getIntent() instead of this field.
     */
    private String tyeid="";
	/**
	 * Overrides MyActivity's no-argument onCreate. requestWindowFeature has to run before
	 * setContentView, and pid must be read before asyncgetExamClass starts the first fetch.
	 */
	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downloadexam);
		getIntent().getStringExtra("name");
		TextView title=(TextView)findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
		pid=getIntent().getStringExtra("pid");
		tyeid=getIntent().getStringExtra("typeid");
		Button iv=(Button)findViewById(R.id.back);
		iv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
	
		// Asynchronous: the list is filled later, in setData, from the task's onPostExecute.
		asyncgetExamClass();
	}
	
	/**
	 * Binds the static exams rows to the list, showing only each row's "name". Runs after
	 * asyncgetExamClass has replaced exams; lv is first assigned here, which the other handlers
	 * rely on.
	 */
	public void setData(){
		
		lv = (ListView)findViewById(R.id.examlist);
		
		sa=new SimpleAdapter(this,exams,R.layout.shopping_fenleiitem,
				new String[] { "name"},
				new int[] { R.id.itemname});
		lv.setDivider(getResources().getDrawable(R.drawable.line2));
		lv.setDividerHeight(1);
		lv.setCacheColorHint(0);
		lv.setAdapter(sa);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent it=new Intent(Shopping_FenLei.this,Shopping_List.class);
				// Appends the tapped row's name to the current title, e.g. title "Books" and name
				// "Math" give "Books/Math". The row's numeric id is passed as examid.
				it.putExtra("title", getIntent().getStringExtra("title")+"/"+exams.get(arg2).get("name").toString());
				it.putExtra("typeid", getIntent().getStringExtra("typeid"));
				it.putExtra("method", getIntent().getStringExtra("method"));
				
				it.putExtra("examid",exams.get(arg2).get("id").toString());
				startActivity(it);
			}
			
		});
	}
	
	/**
	 * 取出菜单
	 * @param index -1:后退
	 *              其他:进入下一级目录
	 */
   public void getNextMenu(final int rid,int index,final int parentid){
        // The dialog is shown before the task starts, and onPostExecute dismisses it whatever the
        // outcome.
        showProDialog("");
	 AsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>getlisttask=
		 new AsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>(){

		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			if(pdialog!=null){
				pdialog.cancel();
				pdialog.dismiss();}
			// The stack and list change only when rows came back. Otherwise the toast shows
			// errormes, or a generic failure text when errormes is empty or the string "null".
			if(result!=null&&result.size()>0){
				// index -1 means going back, so the top of lastparentid is popped; any other index
				// pushes parentid. E.g. stack [3] with parentid 7 becomes [3,7], and a later back
				// returns it to [3].
				if(index==-1)lastparentid.remove(lastparentid.size()-1);
				else lastparentid.add(parentid);
				exams=result;
				// Lower levels use the childapp layout rather than setData's layout. lv must
				// already have been assigned by setData.
				sa=new SimpleAdapter(Shopping_FenLei.this,exams,R.layout.childapp,
						new String[] { "name"},
						new int[] { R.id.childname});
				lv.setAdapter(sa);}
			else Toast.makeText(getApplicationContext(),
					errormes.equalsIgnoreCase("")||errormes.equalsIgnoreCase("null")?"列表获取失败":errormes, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Integer... params) {
			// params[0] is an Integer, so it unboxes into the int overload of getExamList, not the
			// String one.
			return getExamList(params[0]);
		}};
		getlisttask.execute(rid);
		
	}

   /**
    * POSTs pid to the shopping server's exams path. Unlike the String overload, it reads the
    * envelope keys ret and msg and sends no goodstype. It returns null on a non-200 status,
    * non-zero ret, empty data or any exception, and each time it leaves a reason in errormes.
    */
   public ArrayList<HashMap<String, Object>> getExamList(int parentid)
   {
   	
   	
   	String url= LmqTools.BaseServerShoppingUrl+"exams"+"?";
   	ArrayList<HashMap<String, Object>> examslist = null;
   	try {
   		//连接服务器
   		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
   		params.add(new BasicNameValuePair("pid",parentid+""));
   		 HttpPost httpPost = new HttpPost(url); 
   		 
          //设置httpPost请求参数 
          httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8)); 
         DefaultHttpClient httpclient = LmqTools.getHttpClient(); 
          HttpResponse response = httpclient.execute(httpPost); 
          HttpEntity entity = response.getEntity();
          // The body is read before the status check, so the log line below prints the raw
          // response even for failed requests.
          String str = EntityUtils.toString(entity);

		  int status_code=response.getStatusLine().getStatusCode();
		  System.out.println(status_code+"  "+str);
          if(status_code!=200)
          {
         	 errormes=status_code+"服务器连接失败！";
         	 return null;
          }
          
          JSONArray jArr=new JSONArray();
          JSONObject jb=new JSONObject(str);
          int error=jb.getInt("ret");
          // msg overwrites errormes even when ret is 0, so the server's text stays in errormes
          // after a success.
          errormes=jb.getString("msg");
          if(error!=0)return null;
         
		jArr = jb.getJSONArray("data");
          // An empty data array serializes to "[]", which is reported as having no sublevels
          // instead of yielding an empty list.
          if(jArr.toString().equalsIgnoreCase("[]")){
         	 errormes="没有下级菜单！";
         	
         	 return null;
          }
          examslist =  getChildExam(jArr.toString());
   	 }
   	 catch (Exception e) {
   		 System.out.println("getexamlist error happened  ");
            errormes = "获取分类表出现异常错误！";
            examslist = null;
            e.printStackTrace();
        }
   	++call_id;
   	return examslist;
}



@Override
public void showProDialog(final String mes) {
	// The dialog is built on the UI thread, so pdialog is set before the task can finish.
	runOnUiThread(new Runnable() {
        public void run() { 
	        	// Creates a new dialog on each call. The field then points to it, replacing any
	        	// earlier dialog without dismissing that one.
	        	pdialog = new ProgressDialog(Shopping_FenLei.this);
	        	pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        	pdialog.setTitle(""); 
	        	pdialog.setMessage(mes); 
	        	pdialog.setIndeterminate(false); 
	        	// Cancelable, so back closes it; cancelling only sets isStop and leaves the
	        	// background task running.
	        	pdialog.setCancelable(true); 
	        
	    		pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					isStop=true;			
				}});
	        	pdialog.show();
        
        } }); 
	
	
}



/**
 * Turns a JSON array of category objects into maps with id, name, parentid, examid, and isselected
 * fixed at 0. An empty array yields null instead of an empty list. A JSONException is only logged:
 * an unparsable string gives an empty list, and a bad third element returns the two rows parsed
 * before it.
 */
public static ArrayList<HashMap<String, Object>> getChildExam( String str){
	ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String,Object>>();
	try {
		JSONArray jArr = new JSONArray(str);
		if(jArr.length()>0){
			jArr.getJSONObject(0);

			
			for(int i=0;i<jArr.length();i++){
				HashMap<String, Object> app = new HashMap<String, Object>();
				
				JSONObject jObj = jArr.getJSONObject(i);
				app.put("id", jObj.getInt("id"));
				app.put("name", jObj.getString("name"));
				app.put("parentid", jObj.getInt("parentid"));
				app.put("examid", jObj.getInt("examid"));
				app.put("isselected", 0);
				childs.add(app);
			}
			
		}else childs= null;
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return childs;
}

/**
 * Offers four actions for category rid. Item 0 fetches its children as getNextMenu does with a
 * non-back index. Items 1 to 3 (books, discs, courses) set typeid and open goods through goShop
 * with page "0". The positive button only closes the dialog.
 */
public void showListDialog(final int rid,final String selectname,final int parentid){
    AlertDialog dia=new AlertDialog.Builder(this)
    .setItems(new CharSequence[]{"下级菜单","书籍","光盘","课程"},new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
			case 0://下一级
			{
			
		    	   showProDialog("正在获取考试列表请稍后...");
		    		 AsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>getlisttask=
		    			 new AsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>(){

		    			
		    			@Override
		    			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
		    				if(pdialog!=null){
		    					pdialog.cancel();
		    					pdialog.dismiss();}
		    				if(result!=null&&result.size()>0){
		    					// This path has no back case, so a successful fetch always pushes
		    					// parentid.
		    					lastparentid.add(parentid);
		    					exams=result;
		    					sa=new SimpleAdapter(Shopping_FenLei.this,exams,R.layout.childapp,
		    							new String[] { "name"},
		    							new int[] { R.id.childname});
		    					lv.setAdapter(sa);}
		    				else Toast.makeText(getApplicationContext(),
		   					errormes.equalsIgnoreCase("")||errormes.equalsIgnoreCase("null")?"列表获取失败":errormes, Toast.LENGTH_SHORT).show();
		    			}

		    			@Override
		    			protected ArrayList<HashMap<String, Object>> doInBackground(Integer... params) {
		    				return getExamList(params[0]);
		    			}};
		    	Integer[] params ={rid};
		      getlisttask.execute(params);
				
			}
				
			break;
			case 1:
				// typeid is set before goShop, because getShopList reads the field on the
				// background thread and onPostExecute reads it again.
				typeid=1;
				goShop("books","0",rid+"",selectname);
				break;
			case 2:
				typeid=2;
				goShop("cds","0",rid+"",selectname);
				break;
			case 3:
				typeid=3;
				goShop("lessons","0",rid+"",selectname);
				break;
			}
		}}).setPositiveButton("取消", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
              dialog.dismiss();				
			}}).create();
    
    		dia.show();
	
}

/**
 * Fetches goods for cid in the background. When rows come back, it opens ExamList with them as a
 * serializable extra, plus method, cid, typeid and selectname as the header name.
 */
public void goShop(String method,String page,String cid,final String selectname){
	   showProDialog("请稍后...");
	 AsyncTask<String, Void, ArrayList<HashMap<String, Object>>>getlisttask=
		 new AsyncTask<String, Void, ArrayList<HashMap<String, Object>>>(){

		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			if(pdialog!=null){
				pdialog.cancel();
				pdialog.dismiss();}
			
			// Only an empty errormes falls back to the generic text here; the string "null" is
			// shown as is.
			if(result!=null&&result.size()>0){
				Intent it=new Intent(Shopping_FenLei.this,ExamList.class);
				it.putExtra("examlist", result);
				it.putExtra("examname", selectname);
				it.putExtra("method",method);
				it.putExtra("cid",cid);
				// typeid is read when the task finishes, not when goShop was called.
				it.putExtra("typeid", typeid);
				startActivity(it);
			}else Toast.makeText(getApplicationContext(),
					errormes.equalsIgnoreCase("")?"列表获取失败":errormes, Toast.LENGTH_SHORT).show();

			
		}

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(String... params) {
			return getShopList(params[0],params[1],params[2]);
		
		}};
		String[] params={method,page,cid};
		getlisttask.execute(params);
}

/**
 * POSTs page and cid to the shopping server at the path given by method, e.g. "books" from
 * showListDialog.
 */
public ArrayList<HashMap<String, Object>> getShopList(String method,String page,String cid){
	
	String url= LmqTools.BaseServerShoppingUrl+method;
	ArrayList<HashMap<String, Object>> shopslist = null;
	try {
		

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page",page));
		params.add(new BasicNameValuePair("cid",cid));
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		DefaultHttpClient cilent = LmqTools.getHttpClient(); 
		HttpResponse responst = cilent.execute(post);
		HttpEntity entity = responst.getEntity();
		String str = EntityUtils.toString(entity);
		int status=responst.getStatusLine().getStatusCode();
		System.out.println(status+"   "+str);
		// When the status is 200 but ret is non-zero, shopslist stays null and errormes keeps the
		// server's msg, which goShop then shows.
		if(status==200){
			JSONObject jb=new JSONObject(str);
			JSONArray jArr =new JSONArray();
		
			int error=jb.getInt("ret");
			errormes=jb.getString("msg");
			if(error==0){
				 jArr = jb.getJSONArray("data");
			
			if(jArr.toString().equalsIgnoreCase("[]")){
				errormes="没有相关数据";
				return null;
			}
			else shopslist =  tranShopList(jArr.toString(),""+typeid);
		}
		}
		else{
			errormes="服务器请求失败";
			return null;
		}
		
	} catch (Exception e) {
		e.printStackTrace();
		// Any failure in the request or parsing ends here, with a fixed processing-error message
		// replacing any earlier msg.
		errormes="数据处理异常";
		return null;
		
	}
    
   
	return shopslist;
}


/**
 * Maps each goods object to an int id plus the strings name, price, shopprice, image and
 * description, and tags it with mtypeid. It has the same null-on-empty and partial-on-error
 * results as getChildExam.
 */
public static ArrayList<HashMap<String, Object>> tranShopList(String str,String mtypeid){
	ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String,Object>>();
	try {
		JSONArray jArr = new JSONArray(str);
		if(jArr.length()>0){
			
			for(int i=0;i<jArr.length();i++){
				HashMap<String, Object> app = new HashMap<String, Object>();
				
				JSONObject jObj = jArr.getJSONObject(i);
				app.put("id", jObj.getInt("id"));
				app.put("name", jObj.getString("name"));
				app.put("price", jObj.getString("price"));
				app.put("shopprice", jObj.getString("shopprice"));
				app.put("image", jObj.getString("image"));
				app.put("typeid", mtypeid);
				app.put("description", jObj.getString("description"));
				childs.add(app);
			}
			
		}else childs= null;
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return childs;
}

/**
 * 查找某一关键字的分类
 * @param keyword 分类关键字
 */
public void searchList(final String keyword){
	AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> searchtask = 
		new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>(){

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			if(result!=null&&result.size()>0){
	    		// A search counts as one step in the back stack: the first result's parentid is
	    		// pushed, and the list is created if absent.
	    		if(lastparentid==null)lastparentid=new ArrayList<Integer>();
	    		lastparentid.add(Integer.valueOf(result.get(0).get("parentid").toString()));
				exams=result;
				sa=new SimpleAdapter(Shopping_FenLei.this,exams,R.layout.childapp,
						new String[] { "name"},
						new int[] { R.id.itemname});
				lv.setAdapter(sa);}
			else Toast.makeText(getApplicationContext(), errormes, Toast.LENGTH_SHORT).show();
			// Unlike the other handlers, this one dismisses the dialog after the list swap or
			// toast and shows errormes as is, even if empty.
			if(pdialog!=null){
				pdialog.cancel();
	    		pdialog.dismiss();}
		}

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			return searchExamList(keyword);
		}};
		
	showProDialog("正在搜索...");
	searchtask.execute();
	
}

/**
 * Uses the same shopping exams path as getExamList(int), but sends key instead of pid and reads
 * the envelope as error_code/error_message. Rows are parsed by tranSearchExam.
 */
public ArrayList<HashMap<String, Object>> searchExamList(String keyword) {
	String url= LmqTools.BaseServerShoppingUrl+"exams"+"?";
	ArrayList<HashMap<String, Object>> examslist = null;
	try {
		//连接服务器
		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("key",keyword));
		 HttpPost httpPost = new HttpPost(url); 
		 
         //设置httpPost请求参数 
         httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8)); 
        DefaultHttpClient httpclient = LmqTools.getHttpClient(); 
         HttpResponse response = httpclient.execute(httpPost); 
         HttpEntity entity = response.getEntity();
         String str = EntityUtils.toString(entity);

		  int status_code=response.getStatusLine().getStatusCode();
		  System.out.println(status_code+"  "+str);
         if(status_code!=200)
         {
        	 errormes=status_code+"服务器连接失败！";
        	 return null;
         }
         
         JSONArray jArr=new JSONArray();
         JSONObject jb=new JSONObject(str);
         errormes="";
         int error=jb.getInt("error_code");
         errormes=jb.getString("error_message");
         if(error!=0)return null;
         
		jArr = jb.getJSONArray("data");
         if(jArr.toString().equalsIgnoreCase("[]")){
        	 errormes="没有相关数据！";
        	
        	 return null;
         }
         examslist =  tranSearchExam(jArr.toString());
  	} catch (Exception e) {
  		 System.out.println("searchexamlist error happened  ");
           errormes = "搜索分类表出现异常错误！";
           examslist = null;
           e.printStackTrace();
       }
  	++call_id;
  	return examslist;
}

/**
 * Same mapping and edge cases as getChildExam, but without the isselected entry.
 */
public static ArrayList<HashMap<String, Object>> tranSearchExam( String str){
	ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String,Object>>();
	try {

		JSONArray jArr = new JSONArray(str);
		if(jArr.length()>0){	
			for(int i=0;i<jArr.length();i++){
				HashMap<String, Object> app = new HashMap<String, Object>();
				JSONObject jObj = jArr.getJSONObject(i);
				app.put("id", jObj.getInt("id"));
				app.put("name", jObj.getString("name"));
				app.put("parentid", jObj.getInt("parentid"));
				app.put("examid", jObj.getInt("examid"));
				childs.add(app);
			}
			
		}else childs= null;
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return childs;
}


/**
 * Starts the first load. When checkNetworkInfo(this) returns false, no dialog is shown and nothing
 * is fetched. On success the rows replace exams and setData builds the list; on failure errormes
 * is shown as is.
 */
public void asyncgetExamClass(){    	
    	 try {

			 if(checkNetworkInfo(this))	 {
				 showProDialog("");	 
				 AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>  getlisttask=
	    				 new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>(){
	
	
    				@Override
    				 	protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
    						if(pdialog!=null){
    							pdialog.cancel();
    							pdialog.dismiss();}
    						
    						if(result!=null&&result.size()>0){
    							exams=result;
    							setData();}
    						else Toast.makeText(getApplicationContext(), errormes, Toast.LENGTH_SHORT).show();
    					}
    	
    					@Override
    					protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
    						// pid is a String, so this picks the String overload, which targets
    						// the exam server.
    						return getExamList(pid);
    						
    					
    					}};
    					getlisttask.execute();	  
			 }
		
		} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	
    }


/**
 * POSTs pid and goodstype to the exam server's exams path. goodstype is read from the intent's
 * typeid extra on each call. The envelope keys are error_code and error_message. It has the same
 * null-plus-errormes failure results and call_id counting as the int overload.
 */
public ArrayList<HashMap<String, Object>> getExamList(String parentid)
{
	
	
	String url= LmqTools.BaseServerExamUrl+"exams";
	ArrayList<HashMap<String, Object>> examslist = null;
	try {
		//连接服务器
		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("pid",parentid));
		// A missing typeid extra gives a null value for goodstype.
		params.add(new BasicNameValuePair("goodstype",getIntent().getStringExtra("typeid")));
		 HttpPost httpPost = new HttpPost(url); 
		 
        //设置httpPost请求参数 
        httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8)); 
       DefaultHttpClient httpclient = LmqTools.getHttpClient(); 
        HttpResponse response = httpclient.execute(httpPost); 
        HttpEntity entity = response.getEntity();
        String str = EntityUtils.toString(entity);

		  int status_code=response.getStatusLine().getStatusCode();
		  System.out.println(status_code+"  "+str);
        if(status_code!=200)
        {
       	 errormes=status_code+"服务器连接失败！";
       	 return null;
        }
        
        JSONArray jArr=new JSONArray();
        JSONObject jb=new JSONObject(str);
        int error=jb.getInt("error_code");
        errormes=jb.getString("error_message");
        if(error!=0)return null;
        
		jArr = jb.getJSONArray("data");
        if(jArr.toString().equalsIgnoreCase("[]")){
       	 errormes="没有相关数据";
       	
       	 return null;
        }
        examslist =  getChildExam(jArr.toString());
 	 }
 	 catch (Exception e) {
 		 System.out.println("getexamlist error happened  ");
          errormes = "获取分类失败";
          examslist = null;
          e.printStackTrace();
      }
 	++call_id;
 	return examslist;
}
}
