/*
 * Lists the exam plans open for registration and routes the user onward from them. It follows the
 * same path: onCreate, init, asyncGetApplist, getBMlist on a worker thread, then setData on the UI
 * thread. Here setData runs even after a failure, so the list is rebuilt empty. Only rows whose
 * examtypes is 5 carry a non-empty jsj_examinfo, and only those open JSJBM_Zzbm_Child. Two header
 * labels work as a segmented control: fujin_yy just restyles through setTitle, while fujin_jd
 * opens BM_FirstInfo or a login screen depending on the current login state.
 */
package com.zenretec.bm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.JSJBM_BMListAdapter;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSJBM_Zzbm extends MyActivity {
	private ProgressDialog pdialog;

	private ListView lv;

	private ArrayList<HashMap<String, Object>> source;
	private JSJBM_BMListAdapter sa;
	/**
	 * Left and right segments of the header control, restyled by setTitle.
	 */
	private TextView fujin_yy, fujin_jd;
	private String errormes = "";
	/**
	 * Set in init from the app-name prefix check and used only to hide the change-user button.
	 */
	private boolean ise21cn=false;


	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jsjbm_zzbm);
		init();
		asyncGetApplist();
	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv = (ListView) this.findViewById(R.id.list);
		fujin_yy = (TextView) findViewById(R.id.fujin_yy);
		fujin_jd = (TextView) findViewById(R.id.fujin_jd);

		// Only restyles the two segments; it neither navigates nor reloads the list.
		fujin_yy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTitle(0);
			}
		});
		fujin_jd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Under the app-name prefix an empty session token sends the user to Login.
				// Otherwise LmqTools.checkBMLogin chooses between BM_FirstInfo and JSJBM_Login.
				if(LmqTools.getCurrentAppName(JSJBM_Zzbm.this).startsWith("考生之家")){
					if(LmqTools.getSessionToken(JSJBM_Zzbm.this).length()==0){
						Intent it = new Intent(JSJBM_Zzbm.this, Login.class);
						startActivity(it);
					}else{
						Intent intent=new Intent(JSJBM_Zzbm.this,BM_FirstInfo.class);
						startActivity(intent);
					}
				}else{
			
				 if(LmqTools.checkBMLogin(JSJBM_Zzbm.this)){
					Intent intent=new Intent(JSJBM_Zzbm.this,BM_FirstInfo.class);
					startActivity(intent);
				 }else{
					 	Intent it = new Intent(JSJBM_Zzbm.this, JSJBM_Login.class);
						startActivity(it);
				 }
				}
			}	
		});
		//下面是用户名按钮

		Button changeuser=(Button)this.findViewById(R.id.changeuser);
		// Always opens JSJBM_Login; the button is hidden under the app-name prefix.
		changeuser.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent(JSJBM_Zzbm.this, JSJBM_Login.class);
				startActivity(it);
			}});
		if (LmqTools.getCurrentAppName(this).startsWith("考生之家")) {
			ise21cn=true;
		}
		if(ise21cn==true){
			changeuser.setVisibility(View.GONE);
		}
		
	}

	public void setData(ArrayList<HashMap<String, Object>> datas) {
		// A fresh list is filled, so a null or empty result gives the adapter zero rows and clears
		// whatever was shown.
		this.source = new ArrayList<HashMap<String, Object>>();
		if (datas != null && datas.size() > 0) {
			source.addAll(datas);
		}

		sa = new JSJBM_BMListAdapter(this, source);
		lv.setDivider(new ColorDrawable(Color.rgb(239, 239, 244)));
		lv.setDividerHeight(10);
		lv.setCacheColorHint(0);
		lv.setAdapter(sa);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getBMlist fills jsj_examinfo on every row, empty unless examtypes is 5, so taps
				// on other rows do nothing.
				String  child=JSJBM_Zzbm.this.source.get(position).get("jsj_examinfo").toString();
				if(child.length()>0){
				
					goNext(position);
				}
			
			}
		});

	}

	/**
	 * Index 0 gives fujin_jd the pressed background with white text and leaves fujin_yy plain with
	 * blue text. Index 1 mirrors this, and any other index changes nothing.
	 */
	@Override
	public void setTitle(int index) {
		try {
			switch (index) {
			case 0:
				fujin_yy.setBackgroundResource(0);
				fujin_jd.setBackgroundResource(R.drawable.title_segment_right_pressed);
				fujin_yy.setTextColor(Color.rgb(3, 127, 199));
				fujin_jd.setTextColor(Color.rgb(255, 255, 255));
				break;
			case 1:

				fujin_yy.setBackgroundResource(R.drawable.title_segment_left_pressed);
				fujin_jd.setBackgroundResource(0);
				fujin_yy.setTextColor(Color.rgb(255, 255, 255));
				fujin_jd.setTextColor(Color.rgb(3, 127, 199));

				break;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	
	public void goBM(int index){
	}
	/**
	 * Every key read here is filled by getBMlist for each row, so toString finds a value; the four
	 * extras feed JSJBM_Zzbm_Child.
	 */
	public void goNext(int index) {
		Intent it=new Intent(this,JSJBM_Zzbm_Child.class);
		it.putExtra("title", this.source.get(index).get("examname").toString());
		it.putExtra("info", this.source.get(index).get("jsj_examinfo").toString());
		it.putExtra("urlkey", this.source.get(index).get("urlkey").toString());
		it.putExtra("id", this.source.get(index).get("examid").toString());
		startActivity(it);
	}
	public void goInfo(int index) {
	
	}

	// /异步加载
	public void asyncGetApplist() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {

				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// The toast runs first, but setData still follows so the list is reset to empty.
				if (result == null || result.size() <= 0) {
					Toast.makeText(JSJBM_Zzbm.this, errormes, Toast.LENGTH_SHORT)
							.show();

				}
				setData(result);
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {

				return getBMlist();
			}

		};
		mytask.execute();
	}

	public ArrayList<HashMap<String, Object>> getBMlist() {

		// Filled and returned only on a success status; the other paths return null.
		ArrayList<HashMap<String, Object>> datalist = new ArrayList<HashMap<String, Object>>();

		// Neither endpoint gets a form body; the post is sent empty.
		String url = LmqTools.BMBaseServerUrl + "examplan.ashx";
		
		  if (LmqTools.getCurrentAppName(this).startsWith("考生之家"))
			url = LmqTools.BM_E21cnServerUrl + "examplan.ashx";
		  
		System.out.println(url);

		try {
			HttpPost httpPost = new HttpPost(url);
			 DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String responseBody = EntityUtils.toString(entity);
			System.out.println(responseBody);

			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == HttpStatus.SC_OK) {
				// The reply must be a JSON array whose first element holds the status; an empty
				// array counts as no records.
				JSONArray jr = new JSONArray(responseBody);
				if (jr == null || jr.length() == 0) {
					this.errormes = "没有记录";
					return null;
				}
				JSONObject jb = jr.getJSONObject(0);

				String stus = jb.getString("status");
				if (stus.equals("success")) {
					jr = jb.getJSONArray("info");
					for (int i = 0; i < jr.length(); i++) {
						JSONObject jb0 = jr.getJSONObject(i);
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("examid", jb0.getString("examid"));
						data.put("examsecid", jb0.getString("examsecid"));
						data.put("examname", jb0.getString("examname"));
						data.put("examtypes", jb0.getString("examtypes"));
						data.put("entrybdate", jb0.getString("entrybdate"));
						data.put("entryedate", jb0.getString("entryedate"));
						data.put("paybdate", jb0.getString("paybdate"));
						data.put("payedate", jb0.getString("payedate"));
						data.put("urlkey", jb0.getString("urlkey"));
						// examtypes is parsed as an integer: "5" makes jsj_examinfo required on
						// that row, and "3" stores "". Non-numeric text throws, reaches the catch
						// and discards the whole list.
						int type=Integer.valueOf(jb0.getString("examtypes"));

						if(type==5){
							data.put("jsj_examinfo", jb0.getString("jsj_examinfo"));
						}else{
							data.put("jsj_examinfo", "");
						}
				
						datalist.add(data);
					}
					return datalist;
				} else if (stus.equals("fail")) {
					// The server's own failinfo text becomes the toast; unmatched statuses leave
					// errormes as it was.
					this.errormes = jb.getString("failinfo");
				} else if (stus.equals("no records")) {
					this.errormes = "没有记录";
				}
			} else {
				this.errormes = "获取数据失败！";
				return null;
			}

		} catch (Exception ee) {
			// Any network, JSON or number-format error ends here with the generic failure message.
			System.out.println("login error happened  ");
			this.errormes = "获取数据失败！";
		}
		return null;

	}

	@Override
	public void showProDialog(final String mes) {
		// Same spinner pattern as the other list screens: the dialog lives on its own Looper
		// thread, and pdialog is shared with onPostExecute, which closes it.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				pdialog = new ProgressDialog(JSJBM_Zzbm.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);
				pdialog.show();
				Looper.loop();
			}
		});
		t.start();
	}

}
