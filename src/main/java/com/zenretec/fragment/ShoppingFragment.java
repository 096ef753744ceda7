/*
 * Shows a category tree fetched from the shopping server. The user can step through its levels,
 * search it by keyword, or open the books, discs or lessons of a category. Startup wires the
 * search box and loads the top level (pid 0) in the background, and setData then installs the list
 * and its click handler. Tapping a row either opens a four-way action dialog or, for the back row
 * with id -1, reloads the parent level. The lastparentid stack, the shared exams list and errormes
 * tie each background fetch to its onPostExecute handler, which dismisses the progress dialog and
 * then either swaps the adapter or shows a toast.
 */
package com.zenretec.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.ExamList;
import com.zenretec.ksb.shopping.Examdownload;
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

public class ShoppingFragment extends MyActivity {
	private ListView lv;
	private Context mcontext;
	private SimpleAdapter sa;
	/**
	 * Counts fetches that reach the end of an exam-list method, which happens on success or after
	 * a caught exception; early returns for a bad status, a non-zero code or an empty array skip
	 * the increment.
	 */
	private int call_id = 0;
	private boolean isStop = false;
	private EditText keyword;
	private Button search;
	private LinearLayout keywordlayout;
	/**
	 * The rows now on screen, each a map read by position in the click handler through its id,
	 * name and parentid keys. Every successful fetch replaces the whole list together with the
	 * adapter, so a click position always indexes the list being shown.
	 */
	public static ArrayList<HashMap<String, Object>> exams;
	/**
	 * The fetch methods write this on the background thread, and the onPostExecute handlers read
	 * it afterwards to explain a null result. A successful reply also stores the server's msg text
	 * here.
	 */
	private String errormes = "";
	private ProgressDialog pdialog;
	/**
	 * A stack holding the pid of each list behind the current one. Entering a level pushes the
	 * parentid of the tapped row. Going back reads the top pid, reloads that list and pops the
	 * entry. The stack is created lazily on the first row tap or search.
	 */
	private ArrayList<Integer> lastparentid;//记录访问过的分类
	/**
	 * The dialog sets this before goShop starts. getShopList then reads it on the background
	 * thread, and goShop's handler reads it again when it builds the intent.
	 */
	private int typeid = 1;//用于记录一级分类id，1=图书，2=光盘，3=课程
	private boolean isshow = true;//用于设置是否显示查询框，false为不显示

	@Override
	public void onCreate() {
		// Window features must be requested before setContentView, so the no-title request comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downloadexam);
		init();
		
	}


	/**
	 * Looks up the views of downloadexam and sets mcontext, which every later dialog, adapter and
	 * toast uses. The back button only finishes the screen. The top-level load starts last, after
	 * the search click handler is in place.
	 */
	public void init() {
		lv = (ListView) findViewById(R.id.examlist);
		keyword = (EditText) findViewById(R.id.keyword);
		keywordlayout = (LinearLayout) findViewById(R.id.keywordlayout);
		search = (Button) findViewById(R.id.search);
		mcontext = this;
		Button back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	
		setSearchMenu();
		asyncgetExamClass();
		
	}

	/**
	 * Binds each row's name to itemname in childapp and installs the click handler. Only the first
	 * successful load calls this; later loads replace the adapter but keep this listener.
	 */
	public void setData() {
		String[] item = { "name" };
		int[] soucecontent = { R.id.itemname };
		sa = new SimpleAdapter(mcontext, exams, R.layout.childapp, item,
				soucecontent);
		// A zero divider height and a zero (transparent) cache color hint remove the row
		// separators and the solid background drawn while scrolling.
		lv.setDividerHeight(0);
		lv.setCacheColorHint(0);
		lv.setAdapter(sa);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(lastparentid == null){
					lastparentid = new ArrayList<Integer>();
				}
				// The maps hold Object values, so id and parentid are read back through toString
				// and parsed.
				final int parentid = Integer.valueOf(exams.get(arg2).get("parentid").toString());
				int id = Integer.valueOf(exams.get(arg2).get("id").toString());
				final String selectname = exams.get(arg2).get("name").toString();

				int rid = id;
				// Example: at the top level (pid 0) the user opens the children of item id 5,
				// which pushes 0. The pid 5 list has a back row with id -1; tapping it reads 0
				// from the stack and reloads pid 0, and 0 is popped only after that load succeeds.
				if (id == -1) {// 返回上一级
					// Peeks without popping, so if the parent list fails to load, the stack stays
					// as it was.
					rid = lastparentid.get(lastparentid.size() - 1);
					getNextMenu(rid, id, parentid);
				} else {
					showListDialog(rid,selectname,parentid);// 显示子菜单
				}
			}
		});
	}

	//根据父id（pid）获取下一级菜单
	public void getNextMenu(final int pid,final int id,final int parentid) {
		// Loads the list under pid and changes the stack only on success. An id of -1 means going
		// back, so the top entry is popped; any other id pushes parentid as the level being left.
		showProDialog("");
		AsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>> getlisttask = new AsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {

			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
				}
				// A null or empty result leaves exams, the adapter and the stack untouched, so the
				// old list stays usable.
				if (result != null && result.size() > 0) {
					if (id == -1) {// 返回上一级
						lastparentid.remove(lastparentid.size() - 1);
					} else {
						lastparentid.add(parentid);
					}
					exams = result;
					String[] item = { "name" };
					int[] soucecontent = { R.id.itemname };
					sa = new SimpleAdapter(mcontext, exams, R.layout.childapp,
							item, soucecontent);
					lv.setAdapter(sa);
				} else {
					// If the server msg is empty or the literal text "null", the fixed failure
					// text is shown instead.
					if (!errormes.equalsIgnoreCase("")&&!errormes.equalsIgnoreCase("null")) {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mcontext, "列表获取失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			protected ArrayList<HashMap<String, Object>> doInBackground(
					Integer... params) {
				return getExamList(params[0].intValue());
			}

		};
		Integer[] params = { pid };
		getlisttask.execute(params);
	}

	/**
	 * Posts pid as a UTF-8 form to the exams endpoint on the background thread. It returns the
	 * parsed rows, or null with errormes set when the status is not 200, ret is not 0 (errormes
	 * then keeps the server msg), data is empty, or an exception occurs. Example: a 200 reply with
	 * ret 0 and data [] gives null with the no-submenu message.
	 */
	public ArrayList<HashMap<String, Object>> getExamList(int parentid) {
		String url = LmqTools.BaseServerShoppingUrl + "exams?";
		ArrayList<HashMap<String, Object>> examslist = null;
		
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(); // 初始化请求
			params.add(new BasicNameValuePair("pid", parentid + ""));
			HttpPost httpPost = new HttpPost(url);

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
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
			JSONArray jArray = new JSONArray();
			JSONObject jb = new JSONObject(str);
			int ret = jb.getInt("ret");
			errormes = jb.getString("msg");
			if(ret!=0){
				return null;
			}
			jArray = jb.getJSONArray("data");
			// An empty JSON array prints as [], so this string comparison detects an empty data
			// array.
			if (jArray.toString().equalsIgnoreCase("[]")) {
				errormes = "没有下级菜单！";
				return null;
			}
			examslist = Examdownload.getChildExam(jArray.toString());
		
		} catch (Exception e) {
			System.out.println("getexamlist error happened  ");
			errormes = "获取分类表出现异常错误！";
			e.printStackTrace();
		}
		call_id++;
		return examslist;
	}

	

	/**
	 * Each call builds a new dialog and overwrites pdialog, so the handlers can only dismiss the
	 * most recent one.
	 */
	@Override
	public void showProDialog(final String mes) {
		// The progress dialog is built and shown on the UI thread, so pdialog is set before the
		// task can finish.
		runOnUiThread(new Runnable() {
			public void run() {
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				// Cancelable, so the back key closes the dialog and sets isStop. The background
				// task is not cancelled here, and its handler still runs when the task finishes.
				pdialog.setCancelable(true);
				pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						isStop = true;
					}

				});
				pdialog.show();
			}
		});

	}

	/**
	 * Turns a JSON array of categories into row maps. When the first element's parentid is not 0,
	 * it first adds a back row with id -1, parentid -1 and examid 0, so top-level lists get no
	 * back row. Example: [{id:7,parentid:5,...}] yields two rows, the back row and then id 7. An
	 * empty array gives null, and a JSONException returns the rows built so far.
	 */
	public static ArrayList<HashMap<String, Object>> getChildExam(String str) {
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jArr = new JSONArray(str);
			if (jArr.length() > 0) {
				int parentid = jArr.getJSONObject(0).getInt("parentid");
				if (parentid != 0) {
					HashMap<String, Object> app2 = new HashMap<String, Object>();
					app2.put("id", -1);// 返回上一层
					app2.put("name", "返回上一级");
					app2.put("parentid", -1);
					app2.put("examid", 0);
					childs.add(app2);

				}
				for (int i = 0; i < jArr.length(); i++) {
					HashMap<String, Object> app = new HashMap<String, Object>();
					JSONObject jObj = jArr.getJSONObject(i);
					app.put("id", jObj.getInt("id"));
					app.put("name", jObj.getString("name"));
					app.put("parentid", jObj.getInt("parentid"));
					app.put("examid", jObj.getInt("examid"));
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
	 * Posts page and cid as a form to the endpoint named by method. It then converts the data rows
	 * with tranShopList, tagging each row with the current typeid. It returns null with errormes
	 * set when the status is not 200, ret is not 0, data is empty, or an exception occurs.
	 */
	public ArrayList<HashMap<String, Object>> getShopList(String method,String page,String cid){
		String url = LmqTools.BaseServerShoppingUrl + method;
		ArrayList<HashMap<String, Object>> shoplist = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(); // 初始化请求
			params.add(new BasicNameValuePair("page", page));
			params.add(new BasicNameValuePair("cid", cid));
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = responst.getStatusLine().getStatusCode();
			System.out.println(status_code + "   " + str);
			if(status_code == 200){
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int ret = jb.getInt("ret");
				errormes = jb.getString("msg");
				if(ret!=0){
					return null;
				}
				jArray = jb.getJSONArray("data");
				if(jArray.toString().equalsIgnoreCase("[]")){
					errormes = "没有相关数据";
				}else{
					// typeid is read here on the background thread; the dialog sets it before the
					// task starts.
					shoplist = tranShopList(jArray.toString(),typeid+"");
				}
				
			}else{
				errormes = "服务器请求失败";
			}
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "数据处理异常";
		}
		return shoplist;
	}
	
	/**
	 * Maps each product to a row holding id, name, price, shopprice, image, description and the
	 * given type id string. An empty array gives null. A missing or mistyped field throws
	 * JSONException, which leaves only the rows parsed before it.
	 */
	public static ArrayList<HashMap<String, Object>> tranShopList(String str,String mtypeid) {
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jArr = new JSONArray(str);
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					HashMap<String, Object> app = new HashMap<String, Object>();
					JSONObject jObj = jArr.getJSONObject(i);
					app.put("id", jObj.getInt("id"));
					app.put("name", jObj.getString("name"));
					app.put("price", jObj.getString("price"));
					app.put("shopprice", jObj.getString("shopprice"));
					app.put("image", jObj.getString("image"));
					app.put("typeid", mtypeid);
					app.put("description",jObj.getString("description"));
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
	 * Offers four actions on category rid. Option 0 loads its children and pushes parentid on
	 * success. Options 1 to 3 set typeid to 1, 2 or 3 and open books, cds or lessons with page 0
	 * and cid rid. The cancel button only closes the dialog.
	 */
	public void showListDialog(final int rid,final String selectname,final int parentid) {

		Dialog mydialog = new AlertDialog.Builder(mcontext)
				.setItems(new String[] { "下级菜单","书籍", "光盘", "课程" },
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									showProDialog("正在获取考试列表请稍后...");
									AsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>> getlisttask = new AsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {

										protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
											if (pdialog != null) {
												pdialog.cancel();
												pdialog.dismiss();
											}
											if (result != null && result.size() > 0) {
												// The row tap that opens this dialog creates
												// lastparentid first, so the stack exists here.
												lastparentid.add(parentid);
												exams = result;
												String[] item = { "name" };
												int[] soucecontent = { R.id.itemname };
												sa = new SimpleAdapter(mcontext, exams,
														R.layout.childapp, item, soucecontent);
												lv.setAdapter(sa);
											} else {
												if (!errormes.equalsIgnoreCase("")&&!errormes.equalsIgnoreCase("null")) {
													Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
												} else {
													Toast.makeText(mcontext, "列表获取失败", Toast.LENGTH_SHORT).show();
												}
											}
										}

										protected ArrayList<HashMap<String, Object>> doInBackground(
												Integer... params) {
											return getExamList(params[0].intValue());
										}
									};
									Integer[] params = {rid};
									getlisttask.execute(params);
									break;
								case 1:

									// typeid must be set before goShop, because both the
									// background fetch and the intent read it.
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
								default:
									break;
								}
			
							}
						}).setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}
				}).create();
		mydialog.show();
	}
	/**
	 * Fetches the first page of products for the category. If any come back, it opens ExamList
	 * with the rows, the category name, method, cid and typeid; otherwise it shows a toast.
	 */
	public void goShop(final String method,final String page,final String cid,final String selectname){
		showProDialog("请稍后...");
		AsyncTask<String, Void, ArrayList<HashMap<String, Object>>> getlisttask = new AsyncTask<String, Void, ArrayList<HashMap<String, Object>>>() {
			protected ArrayList<HashMap<String, Object>> doInBackground(
					String... params) {
				return getShopList(params[0],params[1],params[2]);
			}

			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
				}
				if (result != null && result.size() > 0) {
										
					Intent it = new Intent(mcontext, ExamList.class);
					// ArrayList and HashMap are Serializable, so the whole result list travels as
					// a Serializable extra.
					it.putExtra("examlist", result);//分类数据
					it.putExtra("examname", selectname);//分类名称
					it.putExtra("method", method);//查询方法
					it.putExtra("cid", cid);//查询分类id
					it.putExtra("typeid", typeid);//一级分类id
					startActivity(it);

				} else {
					// Unlike the exam handlers, only an empty errormes falls back to the fixed
					// text; a literal "null" is shown as it is.
					Toast.makeText(mcontext, errormes.equalsIgnoreCase("")?"列表获取失败":errormes, Toast.LENGTH_SHORT).show();
				}
			}

		};
		String[] params = {method,page,cid};
		getlisttask.execute(params);
	}
	/**
	 * Shows the keyword bar when isshow is true and never hides it. Each click sends the trimmed
	 * text to searchList, even when that text is empty.
	 */
	public void setSearchMenu() {
		if(isshow){
			keywordlayout.setVisibility(android.view.View.VISIBLE);
			
		}
		 search.setOnClickListener(new View.OnClickListener() {

             public void onClick(View arg0) {
              
                  searchList(keyword.getText().toString().trim());
             
             }
         });

		
	}
	
	
	/**
	 * Runs searchExamList in the background. On results, it records the current level on the stack
	 * and shows the matches in place of the current list. On failure it shows errormes as it is,
	 * even if empty. The progress dialog is shown just before execute and dismissed after the list
	 * or the toast is handled.
	 */
	public void searchList(final String keyword){
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> searchtask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

	        protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
	            return searchExamList(keyword);
	        }

	        protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
	            if(result!=null&&result.size()>0){
	          
	            	if(lastparentid == null){
	    				lastparentid = new ArrayList<Integer>();
	    			}
	            	// Search results get no back row. This records the pid of the list shown before
	            	// the search (the parentid of its last row, which is never the back row; no list
	            	// means the first load failed, at the top level, pid 0), so backing out of a level
	            	// entered from the results returns to that list.
	            	lastparentid.add(exams == null ? 0 : Integer.valueOf(exams.get(exams.size() - 1).get("parentid").toString()));
	            	// The matches replace exams but keep the listener from setData, so tapping a
	            	// match opens the same action dialog.
	            	exams = result;
					String[] item = { "name" };
					int[] soucecontent = { R.id.itemname };
					sa = new SimpleAdapter(mcontext, exams, R.layout.childapp,
							item, soucecontent);
					lv.setAdapter(sa);
	            }else{
	            
	                Toast.makeText(mcontext, errormes,  Toast.LENGTH_SHORT).show();
	            }
	            if(pdialog!=null){
	                pdialog.cancel();
	                pdialog.dismiss();
	            }

	        }

	    };
	    showProDialog("正在搜索...");
	    searchtask.execute();
	}
	
	
	
	
	
	/**
	 * Posts the keyword as key to the exams endpoint. This reply carries error_code and
	 * error_message instead of ret and msg. It returns the rows from tranSearchExam, or null with
	 * errormes set when the status is not 200, the code is not 0, data is empty, or an exception
	 * occurs.
	 */
	public ArrayList<HashMap<String, Object>> searchExamList(String keyword) {
	    String url = LmqTools.BaseServerShoppingUrl + "exams?";
	    ArrayList<HashMap<String, Object>> examslist = null;
	    
	    try {
	        List<NameValuePair> params = new ArrayList<NameValuePair>(); 
	        params.add(new BasicNameValuePair("key", keyword));

	        HttpPost httpPost = new HttpPost(url);

	        httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	        
	         DefaultHttpClient httpclient = LmqTools.getHttpClient();
	            HttpResponse response = httpclient.execute(httpPost);
	            HttpEntity entity = response.getEntity();
	            String str = EntityUtils.toString(entity);
	            int status_code = response.getStatusLine().getStatusCode();
	            System.out.println(status_code+"  " +str);
	            if(status_code!=200){
	                
	                errormes = status_code+"服务器连接失败！";
	                return null;
	            }
	            JSONArray jArray = new JSONArray();
	            JSONObject jb = new JSONObject(str);
	            errormes = "";
	            int code = jb.getInt("error_code");
	            errormes = jb.getString("error_message");
	            if(code!=0){
	                return null;
	            }
	            
	            jArray = jb.getJSONArray("data");
	            if(jArray.toString().equalsIgnoreCase("[]")){
	                errormes = "没有相关数据！";
	                return null;
	            }
	        examslist = Examdownload.tranSearchExam(jArray.toString());
	      
	    } catch (Exception e) {
	        System.out.println("searchexamlist error happened  ");
	        errormes = "搜索分类表出现异常错误！";
	        e.printStackTrace();
	     
	    }
	    call_id++;
	    return examslist;
	}
	
	/**
	 * Builds the same id, name, parentid and examid rows as getChildExam but never adds a back
	 * row. An empty array gives null, and a JSONException returns the rows built so far.
	 */
	public static ArrayList<HashMap<String, Object>> tranSearchExam(String str){
        ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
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
            }else{
                
                childs = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return childs;

    }
	
	//开始异步获取列表
		public void asyncgetExamClass(){
			
	        // Loads the top level (pid 0) only when checkNetworkInfo reports a connection. With no
	        // connection, nothing loads and no message appears. On success the rows go into exams
	        // and setData installs the adapter and click handler. On failure a toast appends
	        // errormes to the fixed text.
	        try {
	            if (MyActivity.checkNetworkInfo(mcontext)) {
	            	 
	                showProDialog("");
	                AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> getlisttask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

	                    protected ArrayList<HashMap<String, Object>> doInBackground(
	                            Void... params) {
	                        return getExamList("0");
	                    }

	                    protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
	                        if (pdialog != null) {
	                            pdialog.cancel();
	                            pdialog.dismiss();
	                        }
	                        if (result != null && result.size() > 0) {
	                            exams = result;
	                            setData();
	                        } else {
	                            Toast.makeText(mcontext,"获取分类失败\n" + errormes,Toast.LENGTH_SHORT).show();
	                        }
	                    }

	                };
	                getlisttask.execute();
	            }

	        } catch (Exception e) {
	    
	            e.printStackTrace();
	        }
			
		}
		/**
		 * This String variant serves the first load. It posts to exams without the trailing ?, has
		 * no separate check for an empty data array, and returns null without setting errormes
		 * when an exception occurs.
		 */
		public ArrayList<HashMap<String, Object>> getExamList(String parentid) {
			String url = LmqTools.BaseServerShoppingUrl + "exams";
			ArrayList<HashMap<String, Object>> examslist = null;
			
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>(); // 初始化请求
				params.add(new BasicNameValuePair("pid", parentid));
				HttpPost httpPost = new HttpPost(url);

				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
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
				JSONArray jArray = new JSONArray();
				JSONObject jb = new JSONObject(str);
				int ret = jb.getInt("ret");
				errormes = jb.getString("msg");
				if(ret!=0){
					return null;
				}
				jArray = jb.getJSONArray("data");
			
				// An empty data array is passed straight to the parser, so whether the first load
				// fails on it depends on what Examdownload.getChildExam returns for [].
				examslist = Examdownload.getChildExam(jArray.toString());
			
			} catch (Exception e) {
				System.out.println("getexamlist error happened  ");
			
				e.printStackTrace();
			}
			call_id++;
			return examslist;
		}
	
}
