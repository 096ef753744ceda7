/*
 * Shows a tree of exam categories fetched from the shopping server and lets the user step down
 * into it or open a category's books, CDs or courses. onCreate starts asyncgetExamClass, which
 * loads the top level (pid 0) in the background and, on success, hands the rows to setData to bind
 * the ListView. Taps then go through showListDialog or getNextMenu, each of which fetches another
 * level by pid and swaps the adapter. The shared exams list backs whatever the ListView shows,
 * lastparentid is a stack of the pids the user came from so the back row can climb one level, and
 * errormes carries the server or error text from a background request to the toast on the UI
 * thread. Choosing a product kind runs goShop, which fetches products and starts ExamList with
 * them.
 */
package com.zenretec.ksb.shopping;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Examdownload extends MyActivity
{

	  private ListView lv;
	  private SimpleAdapter sa;
	  /**
	   * Rows of the list currently shown, each a map with id, name, parentid and examid; replaced
	   * whole after every successful fetch, and static, so every instance of the activity shares
	   * it.
	   */
	  public static ArrayList<HashMap<String, Object>> exams;

	  /**
	   * Most recent progress dialog; each showProDialog call replaces it, and each task's
	   * onPostExecute closes whatever it refers to at that moment.
	   */
	  private ProgressDialog pdialog;
	  /**
	   * Counts the calls to getExamList and searchExamList that reach their end, including those
	   * that fell into the catch block; early returns on a bad status, a non-zero ret or empty
	   * data are not counted.
	   */
	  private int call_id = 0;
	  /**
	   * Set true whenever the progress dialog is cancelled, which includes the cancel() call every
	   * task makes on completion, not only the user pressing back.
	   */
	  private boolean isStop = false;
	  /**
	   * Written by the background fetch methods and read in onPostExecute; AsyncTask makes the
	   * write in doInBackground visible there. It holds the server's msg even on success, so it is
	   * only shown when the result is null or empty.
	   */
	  private String errormes = "";
	  /**
	   * Stack of the pids of the levels the user came down from, created lazily on the first tap
	   * or search. Example: tapping category 5 at the top (parentid 0) and choosing the sub-level
	   * pushes 0; the back row later reloads pid 0 and pops it.
	   */
	  private ArrayList<Integer> lastparentid;
	  /**
	   * Product kind chosen in showListDialog: 1 books, 2 CDs, 3 courses. getShopList reads it on
	   * the background thread and goShop's onPostExecute reads it again, so it must be set before
	   * goShop runs.
	   */
	  private int typeid = 1;

	  private boolean isshow = true;

	  
	  @Override
	  public  void onCreate()
	  {
		    // Must come before setContentView; Android throws if a window feature is requested
		    // after content is set.
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    setContentView(R.layout.downloadexam);
		    String title0 = getIntent().getStringExtra("name");
		    
			TextView tv = (TextView) findViewById(R.id.title);
	    	tv.setText("分类列表");
	    	
		    // Returns at once; the list is bound later by setData when the background fetch
		    // succeeds, so lv stays null until then.
		    asyncgetExamClass();
	  }

	  /**
	   * Binds the current exams to the list; called only from the first successful top-level
	   * fetch. Later levels only swap the adapter on lv, so the click listener set here stays and
	   * always reads the then-current exams.
	   */
	  public  void setData()
	  {
	    lv = ((ListView)findViewById(R.id.examlist));
	    // Each row shows only its name value, placed in R.id.itemname of the childapp layout.
	    sa = new SimpleAdapter(this, exams, R.layout.childapp, new String[] { "name" }, new int[] { R.id.itemname });
	    
	    lv.setDividerHeight(0);
	    lv.setCacheColorHint(0);
	    lv.setAdapter(sa);
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	      @Override
	      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	      {
	    	if(lastparentid == null){
	    		lastparentid = new ArrayList<Integer>();
	    	}
	        // Values are boxed Integers for server rows and autoboxed ints for the back row, so
	        // toString then valueOf recovers the int for either.
	        int parentid = Integer.valueOf(exams.get(arg2).get("parentid").toString()).intValue();
	        int id = Integer.valueOf(exams.get(arg2).get("id").toString()).intValue();
	        
	        int rid = id;//当id=-1的时候  表示要返回上一级菜单
	        // The back row reloads the pid on top of the stack. Example: with the stack at [0, 5],
	        // rid is 5, the children of 5 are fetched, and only on success is 5 popped, leaving
	        // [0].
	        if(id == -1){
	        	rid = lastparentid.get(lastparentid.size()-1);
	        	getNextMenu(rid, id, parentid);
	        }
	        else{
	        	// A real category opens the action dialog; its parentid is what gets pushed if the
	        	// user then goes down a level.
	        	String selectname = exams.get(arg2).get("name").toString();
	        	showListDialog(rid, selectname, parentid);
	        }
	        
	      }
	    });
        // The back view closes the activity rather than climbing the category tree.
        View iv = this.findViewById(R.id.back);
        iv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	finish();
            }
        });
	  }

	  /**
	   * Loads the level whose pid is rid and, only if it comes back non-empty, updates the stack:
	   * id -1 pops one entry, any other id pushes parentid. A failed fetch leaves both the stack
	   * and the shown list as they were.
	   */
	  public void getNextMenu(int rid,final int id,final int parentid)
	  {
	    showProDialog("");
	    AsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>> getlisttask = new AsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>()
	    {
	      protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
		        if (pdialog != null) {
		          pdialog.cancel();
		          pdialog.dismiss();
		        }
		        if ((result != null) && (result.size() > 0))
		        {
		        	if(id == -1)
		        		lastparentid.remove(lastparentid.size()-1);
		        	else
		        		lastparentid.add(parentid);
		        	exams = result;
		        	// Binds name to R.id.childname, whereas setData and searchList bind it to
		        	// R.id.itemname.
		        	sa = new SimpleAdapter(Examdownload.this, exams, R.layout.childapp,new String[] { "name" }, new int[] { R.id.childname });
		        	lv.setAdapter(sa);
		        } 
		        else 
		        {
		          // An empty msg, or a JSON null msg that reads back as the text null, falls back
		          // to a generic failure text.
		          if ((errormes.equalsIgnoreCase("")) || (errormes.equalsIgnoreCase("null"))) {
		            Toast.makeText(getApplicationContext(), "列表获取失败", Toast.LENGTH_SHORT).show();
		          } else {
		            Toast.makeText(getApplicationContext(), errormes, Toast.LENGTH_SHORT).show();
		          }
		        }
		      }
		      protected ArrayList<HashMap<String, Object>> doInBackground(Integer[] params) {
		        return getExamList(params[0].intValue());
		      }
		    };
		    Integer[] params = { rid };
		    getlisttask.execute(params);
	  }

	  
	  /**
	   * Fetches the children of parentid and returns them as rows through getChildExam, or null
	   * with errormes set. The network call runs on the calling thread, so callers run it from
	   * doInBackground. A non-200 status, a non-zero ret and an empty data array each return null
	   * early; any exception, such as a missing JSON key, returns null with a generic message.
	   */
	  public  ArrayList<HashMap<String, Object>> getExamList(int parentid)
	  {
		String url = LmqTools.BaseServerShoppingUrl + "exams?";
		ArrayList<HashMap<String, Object>> examslist;
	    try {
	      List<NameValuePair> params = new ArrayList<NameValuePair>();
	      // The pid travels as a form field in the POST body; the trailing ? in the URL carries no
	      // query.
	      params.add(new BasicNameValuePair("pid", parentid + ""));
	      
	      HttpPost httpPost = new HttpPost(url);
	      httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	      DefaultHttpClient httpclient = LmqTools.getHttpClient();
	      HttpResponse response = httpclient.execute(httpPost);
	      HttpEntity entity = response.getEntity();
	      String str = EntityUtils.toString(entity);
	      int status_code = response.getStatusLine().getStatusCode();
	      System.out.println(status_code + "  " + str);
	      // The body is read before the status is checked, so the entity is consumed on every
	      // path.
	      if (status_code != 200) {
	        errormes = status_code + "服务器连接失败！";
	        return null;
	      }
	      JSONArray array = new JSONArray();
	      JSONObject jb = new JSONObject(str);
	      int error = jb.getInt("ret");
	      // msg is stored even on success; callers only show it when the result is null or empty.
	      errormes = jb.getString("msg");
	      if (error != 0) {
	        return null;
	      } 
	      
	      array = jb.getJSONArray("data");
	      // An empty data array gets its own no-lower-level message instead of reaching
	      // getChildExam, which would return null.
	      if (array.toString().equalsIgnoreCase("[]")) {
	        errormes = "没有下级菜单！";
	        return null;
	      } 
	      examslist = getChildExam(array.toString());
	    }
	    catch (Exception e) {
	      System.out.println("getexamlist error happened  ");
	      errormes = "获取分类表出现异常错误！";
	      examslist = null;
	      e.printStackTrace();
	    }
	    call_id += 1;
	    return examslist;
	  }

	  /**
	   * The dialog is built on the UI thread, so pdialog is set before the task can finish.
	   */
	  @Override
	  public  void showProDialog(final String mes)
	  {
	    // A new dialog is built on every call; the one previously held in pdialog is not closed
	    // here.
	    runOnUiThread(new Runnable() 
	    {
	      public void run()
	      {
	        pdialog = new ProgressDialog(Examdownload.this);
	        pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        pdialog.setTitle("");
	        pdialog.setMessage(mes);
	        pdialog.setIndeterminate(false);
	        // Cancelable, so the back key closes the spinner, but the request keeps running and
	        // its onPostExecute still updates the screen.
	        pdialog.setCancelable(true);
	        pdialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	        {
	          public void onCancel(DialogInterface dialog) {
	            Examdownload.this.isStop = true;
	          }
	        });
	        pdialog.show();
	      }
	    });
	  }

	  /**
	   * Turns a data array into list rows, putting a back row first when the level is not the top
	   * one, which is detected by the first element's parentid being non-zero. Example: [{id 9,
	   * parentid 5, ...}] gives the back row (id -1, parentid -1) then row 9. An empty array
	   * returns null; a JSONException returns the rows built so far, which may be only the back
	   * row.
	   */
	  public  static ArrayList<HashMap<String, Object>> getChildExam(String str)
	  {
	    ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
	    try {
	      JSONArray jArr = new JSONArray(str);
	      if (jArr.length() > 0) {
	    	if((jArr.getJSONObject(0).getInt("parentid")) != 0) {
	    		HashMap<String, Object> app2 = new HashMap<String, Object>();
		        // id -1 is the marker the click listener in setData treats as going back.
		        app2.put("id", -1);
		        app2.put("name", "返回上一级");
		        app2.put("parentid", -1);
		        app2.put("examid", 0);
		        childs.add(app2);
	    	}	
	        for (int i = 0; i < jArr.length(); i++) {
	          HashMap<String, Object> app = new HashMap<String, Object>();
	          JSONObject jObj = jArr.getJSONObject(i);
	          app.put("id", Integer.valueOf(jObj.getInt("id")));
	          app.put("name", jObj.getString("name"));
	          app.put("parentid", Integer.valueOf(jObj.getInt("parentid")));
	          app.put("examid", Integer.valueOf(jObj.getInt("examid")));
	          app.put("isselected", 0);
	          childs.add(app);
	        }
	      } else {
	        childs = null;
	      }
	    } catch (JSONException e) {
	      e.printStackTrace();
	    }
	    return childs;
	  }

	  /**
	   * Fetches one page of products for category cid from the endpoint named by method, which
	   * goShop sets to books, cds or lessons, and converts them with tranShopList tagged with the
	   * current typeid. Returns null with errormes set on a non-200 status, a non-zero ret, empty
	   * data or any exception; unlike the exam fetches it leaves call_id alone.
	   */
	  public  ArrayList<HashMap<String, Object>> getShopList(String method, String page, String cid)
	  {
		String url = LmqTools.BaseServerShoppingUrl + method;
		ArrayList<HashMap<String, Object>> list;
	    try {
	      List<NameValuePair> params = new ArrayList<NameValuePair>();
	      params.add(new BasicNameValuePair("page", page));
	      params.add(new BasicNameValuePair("cid", cid));
	      HttpPost post = new HttpPost(url);
	      post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	      DefaultHttpClient cilent = LmqTools.getHttpClient();
	      HttpResponse responst = cilent.execute(post);
	      HttpEntity entity = responst.getEntity();
	      String str = EntityUtils.toString(entity);
	      int status = responst.getStatusLine().getStatusCode();
	      System.out.println(status + "   " + str);
	      if(status == 200){
	    	  JSONObject jb = new JSONObject(str);
	    	  JSONArray jArray = new JSONArray();
	    	  int error = jb.getInt("ret");
	    	  errormes = jb.getString("msg");
	    	  if(error == 0){
	    		  jArray = jb.getJSONArray("data");
		    	  if(jArray.toString().equalsIgnoreCase("[]")){
		    		  errormes = "没有相关数据";
		    		  list = null;
		    	  }
		    	  else{
		    		  // typeid is read here on the background thread; showListDialog set it before
		    		  // starting the task.
		    		  list = tranShopList(jArray.toString(), typeid+"");
		    	  }
	    	  }
	    	  else{
	    		  list = null;
	    	  }
	      }
	      else{
	    	  errormes = "服务器请求失败";
	    	  list = null;
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	      errormes = "数据处理异常";
	      list = null;
	    }
	    return list;
	  }

	  /**
	   * Maps each product to id, name, price, shopprice, image, description and the given type id
	   * as a string. Empty input returns null; on a JSONException the products parsed so far are
	   * returned.
	   */
	  public  static ArrayList<HashMap<String, Object>> tranShopList(String str, String mtypeid)
	  {
	    ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
	    try {
	      JSONArray jArr = new JSONArray(str);
	      if (jArr.length() > 0) {
	        for (int i = 0; i < jArr.length(); i++) {
	          HashMap<String, Object> app = new HashMap<String, Object>();
	          JSONObject jObj = jArr.getJSONObject(i);
	          app.put("id", Integer.valueOf(jObj.getInt("id")));
	          app.put("name", jObj.getString("name"));
	          app.put("price", jObj.getString("price"));
	          app.put("shopprice", jObj.getString("shopprice"));
	          app.put("image", jObj.getString("image"));
	          app.put("typeid", mtypeid);
	          app.put("description", jObj.getString("description"));
	          childs.add(app);
	        }
	      }
	      else {
	        childs = null;
	      }
	    } catch (JSONException e) {
	      e.printStackTrace();
	    }
	    return childs;
	  }

	  /**
	   * Offers four actions for a tapped category: index 0 loads its sub-level, and indexes 1 to 3
	   * open books, CDs or courses through goShop with page 0 and the category id as cid.
	   */
	  public void showListDialog(final int rid,final String selectname,final int parentid)
	  {
	    Dialog mydialog = new AlertDialog.Builder(this).setItems(new String[] { "下级菜单", "书籍", "光盘", "课程" }, 
	      new DialogInterface.OnClickListener()
	    {
	      public void onClick(DialogInterface dialog, int which) {
	        switch (which) {
	        case 0:
	        	// Same flow as getNextMenu for a forward step, except the stack is always pushed
	        	// on success.
	        	showProDialog("正在获取考试列表请稍后...");
	    	    AsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>> getlisttask = new AsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>()
	    	    {
	    	      protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
	    		        if (pdialog != null) {
	    		          pdialog.cancel();
	    		          pdialog.dismiss();
	    		        }
	    		        if ((result != null) && (result.size() > 0))
	    		        {
	    		        	// lastparentid is non-null here because the tap that opened this
	    		        	// dialog created it.
	    		        	lastparentid.add(parentid);
	    		        	exams = result;
	    		        	sa = new SimpleAdapter(Examdownload.this, exams, R.layout.childapp,new String[] { "name" }, new int[] { R.id.childname });
	    		        	lv.setAdapter(sa);
	    		        } 
	    		        else 
	    		        {
	    		        	if ((errormes.equalsIgnoreCase("")) || (errormes.equalsIgnoreCase("null"))) {
	    		        		Toast.makeText(getApplicationContext(), "列表获取失败", Toast.LENGTH_SHORT).show();
	    		        	} else {
	    		        		Toast.makeText(getApplicationContext(), errormes, Toast.LENGTH_SHORT).show();
	    		        	}
	    		        }
	    		      }
	    		      protected ArrayList<HashMap<String, Object>> doInBackground(Integer[] params) {
	    		        return getExamList(params[0].intValue());
	    		      }
	    		    };
	    		    Integer[] params = { rid };
	    		    getlisttask.execute(params);
	          
	          break;
	        case 1:
	        	// typeid must be set before goShop, since both its background and completion steps
	        	// read the field.
	        	typeid = 1;
	            goShop("books", "0", rid+"",selectname);
	          break;
	        case 2:
	        	typeid = 2;
	            goShop("cds", "0", rid+"",selectname);
	          break;
	        case 3:
	        	typeid = 3;
	            goShop("lessons", "0", rid+"",selectname);
	          break;
	        }
	      }
	    }).setPositiveButton("取消", new DialogInterface.OnClickListener()
	    {
	      public void onClick(DialogInterface dialog, int which)
	      {
	        dialog.cancel();
	        dialog.dismiss();
	      }

	    }).create();
	    mydialog.show();
	  }

	  /**
	   * Loads the first product page in the background and, if any products come back, starts
	   * ExamList with the rows plus method, cid, the category name and typeid. An empty or failed
	   * result shows errormes, or a generic text when errormes is empty.
	   */
	  public void goShop(final String method,final String page,final String cid,final String selectname)
	  {
	    showProDialog("请稍后...");
	    AsyncTask<String, Void, ArrayList<HashMap<String, Object>>> getlisttask = new AsyncTask<String, Void, ArrayList<HashMap<String, Object>>>()
	    {
	      protected void onPostExecute(ArrayList<HashMap<String, Object>> result)
	      {
	        if (pdialog != null)
	        {
	          pdialog.cancel();
	          pdialog.dismiss();
	        }
	        if ((result != null) && (result.size() > 0))
	        {
	          Intent it = new Intent(Examdownload.this, ExamList.class);
	          // An ArrayList of HashMaps goes in as a Serializable extra, since both collection
	          // types are serializable.
	          it.putExtra("examlist", result);

	          it.putExtra("examname", selectname);
	          it.putExtra("method", method);
	          it.putExtra("cid", cid);
	          it.putExtra("typeid", typeid);
	          startActivity(it);
	        }
	        else
	          Toast.makeText(getApplicationContext(), errormes.equalsIgnoreCase("") ? "列表获取失败" : errormes, Toast.LENGTH_SHORT).show();
	      }

	      protected ArrayList<HashMap<String, Object>> doInBackground(String[] params)
	      {
	        return getShopList(params[0], params[1], params[2]);
	      }
	    };
	    String[] params = { method, page, cid };
	    getlisttask.execute(params);
	  }

	  /**
	   * Runs a keyword search and shows the matches as the current level. Rows come from
	   * tranSearchExam, so they carry no back row. The failure toast shows errormes as it is, with
	   * no fallback text.
	   */
	  public void searchList(final String keyword)
	  {
	    AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> searchtask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>()
	    {
	      protected void onPostExecute(ArrayList<HashMap<String, Object>> result)
	      {
	        if ((result != null) && (result.size() > 0))
	        {
	        	if(lastparentid == null){
	        		lastparentid = new ArrayList<Integer>();
	        	}
	        	// Only the first match's parentid is pushed, even when matches come from different
	        	// levels.
	        	lastparentid.add(Integer.valueOf(result.get(0).get("parentid").toString()).intValue());
	        	exams = result;
	        	sa = new SimpleAdapter(Examdownload.this, exams, R.layout.childapp,new String[] { "name" }, new int[] { R.id.itemname });
	    	    lv.setAdapter(sa);
	        }
	        else {
	          Toast.makeText(getApplicationContext(), errormes, Toast.LENGTH_SHORT).show();
	        }
	        if (pdialog != null) {
	          pdialog.cancel();
	          pdialog.dismiss();
	        }
	      }
	      protected ArrayList<HashMap<String, Object>> doInBackground(Void[] params) {
	        return searchExamList(keyword);
	      }
	    };
	    showProDialog("正在搜索...");
	    searchtask.execute(new Void[0]);
	  }

	  /**
	   * Posts the keyword as key to the exams endpoint and reads a reply shaped differently from
	   * getExamList's: error_code and error_message in place of ret and msg. Returns null with
	   * errormes set on a non-200 status, a non-zero error_code, empty data or any exception.
	   */
	  public ArrayList<HashMap<String, Object>> searchExamList(String keyword)
	  {
		String url = LmqTools.BaseServerShoppingUrl + "exams?";
		ArrayList<HashMap<String, Object>> examslist;
	    try {
	      List<NameValuePair> params = new ArrayList<NameValuePair>();
	      params.add(new BasicNameValuePair("key", keyword));
	      

	      HttpPost httpPost = new HttpPost(url);
	      httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	      DefaultHttpClient httpclient = LmqTools.getHttpClient();
	      HttpResponse response = httpclient.execute(httpPost);
	      HttpEntity entity = response.getEntity();
	      String str = EntityUtils.toString(entity);
	      int status_code = response.getStatusLine().getStatusCode();
	      System.out.println(status_code + "  " + str);
	      if (status_code != 200) {
	        errormes = status_code + "服务器连接失败！";
	        return null;
	      }
	      JSONArray array = new JSONArray();
	      JSONObject jb = new JSONObject(str);
	      errormes = "";
	      int error = jb.getInt("error_code");
	      errormes = jb.getString("error_message");
	      if (error != 0) {
	        return null;
	      } 
	      array = jb.getJSONArray("data");
	      if (array.toString().equalsIgnoreCase("[]")) {
	        errormes = "没有相关数据！";
	        return null;
	      }
	      examslist = tranSearchExam(array.toString());
	    } catch (Exception e) {
	      System.out.println("searchexamlist error happened  ");
	      errormes = "搜索分类表出现异常错误！";
	      examslist = null;
	      e.printStackTrace();
	    }
	    call_id += 1;
	    return examslist;
	  }

	  /**
	   * Like getChildExam but with no back row and no isselected key; empty input returns null and
	   * a JSONException returns the rows parsed so far.
	   */
	  public static ArrayList<HashMap<String, Object>> tranSearchExam(String str)
	  {
	    ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
	    try {
	      JSONArray jArr = new JSONArray(str);
	      if (jArr.length() > 0) {
	        for (int i = 0; i < jArr.length(); i++) {
	          HashMap<String, Object> app = new HashMap<String, Object>();
	          JSONObject jObj = jArr.getJSONObject(i);
	          app.put("id", Integer.valueOf(jObj.getInt("id")));
	          app.put("name", jObj.getString("name"));
	          app.put("parentid", Integer.valueOf(jObj.getInt("parentid")));
	          app.put("examid", Integer.valueOf(jObj.getInt("examid")));
	          childs.add(app);
	        }
	      } else {
	        childs = null;
	      }
	    } catch (JSONException e) {
	      e.printStackTrace();
	    }
	    return childs;
	  }

	  /**
	   * Loads the top level (pid 0) only if checkNetworkInfo reports a connection; otherwise it
	   * shows neither a dialog nor a message. On success it stores the rows in exams and calls
	   * setData; on failure the toast puts a fixed failure line before errormes.
	   */
	  public void asyncgetExamClass()
	  {
	    try
	    {
			if (MyActivity.checkNetworkInfo(this)) {
	        showProDialog("");
	        AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> getlisttask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
	          protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
	            if (pdialog != null) {
	              pdialog.cancel();
	              pdialog.dismiss();
	            }
	            if ((result != null) && (result.size() > 0)) {
	              exams = result;
	              setData();
	            } else {
	              Toast.makeText(getApplicationContext(), "获取分类失败\n" + errormes, Toast.LENGTH_SHORT).show();
	            }
	          }

	          protected ArrayList<HashMap<String, Object>> doInBackground(Void[] params) {
	            // Uses the String overload, which posts to exams without the ? and does not set
	            // errormes when an exception occurs.
	            return getExamList("0");
	          }
	        };
	        getlisttask.execute(new Void[0]);
			}
	      
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	    }
	  }

	  /**
	   * Same request as the int overload and called here only with "0". An empty data array goes
	   * straight to getChildExam, which returns null, and an exception returns null without
	   * touching errormes, so the caller's toast shows whatever message was left before.
	   */
	  public  ArrayList<HashMap<String, Object>> getExamList(String parentid)
	  {
		String url = LmqTools.BaseServerShoppingUrl + "exams";
		ArrayList<HashMap<String, Object>> examslist;
	    try {
	      List<NameValuePair> params = new ArrayList<NameValuePair>();
	      params.add(new BasicNameValuePair("pid", parentid));
	      

	      HttpPost httpPost = new HttpPost(url);
	      httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	      DefaultHttpClient httpclient = LmqTools.getHttpClient();
	      HttpResponse response = httpclient.execute(httpPost);
	      HttpEntity entity = response.getEntity();
	      String str = EntityUtils.toString(entity);
	      int status_code = response.getStatusLine().getStatusCode();
	      System.out.println(status_code + "  " + str);
	      if (status_code != 200) {
	        errormes = status_code + "服务器连接失败！";
	        return null;
	      }
	      JSONArray array = new JSONArray();
	      JSONObject jb = new JSONObject(str);
	      int error = jb.getInt("ret");
	      errormes = jb.getString("msg");
	      if (error != 0) {
	        return null;
	      } 
	      array = jb.getJSONArray("data");
	      // An empty data array becomes null here, so the caller reports failure.
	      examslist = getChildExam(array.toString());
	    } catch (Exception e) {
	      System.out.println("getexamlist error happened  ");
	      examslist = null;
	      e.printStackTrace();
	    }
	    call_id += 1;
	    return examslist;
	  }
	}
