/*
 * Shows one purchased item and lets the user post a text review of it, using the "item" map and
 * "orderid" passed in the starting intent. onCreate wires the views, then fills in the image, name
 * and price. Submit checks the text and starts an AsyncTask whose background step, addComment,
 * posts the review; onPostExecute then reads the errormes field that addComment filled in. On
 * success it broadcasts to the order list and finishes, returning the caller's index and an
 * issuccess flag. The class also holds a JSON parser that keeps only unreviewed items, and a
 * Timer-driven countdown that locks the submit button.
 */
package com.zenretec.order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.PicLoad;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shopping_Pingjia extends MyActivity {
	private Context mcontext;
	private Button title;
	private Button submit;
	private ImageView exam_img;
	private TextView exam_name;
	private TextView exam_shopprice;
	private String tip;
	private HashMap<String,Object> exam;
	private EditText content;
	private String errormes = "";
	private ProgressDialog pdialog;
	private String orderid = "";
    @Override
    public void onCreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shopping_pingjia);	 
        mcontext = this;
        // The map must hold image, name, price, goodsid and goodstype, because setItemData and the
        // submit handler call toString on each of these values.
        exam = (HashMap<String,Object>)getIntent().getSerializableExtra("item");
        orderid=getIntent().getStringExtra("orderid");
        // init must run first, because setItemData writes into the views that init looks up.
        init();
        setItemData();
    }
    public void setItemData(){
	    // The same URL is stored as the view's tag and used as the key for the local bitmap
	    // lookup.
	    String imageUrl=LmqTools.BaseUrlMall+"photoPageAction.axd?file="+exam.get("image").toString()+"&mobile=1";
		exam_img.setTag(imageUrl);
		// A locally cached bitmap is shown at once; otherwise the default placeholder is set and
		// PicLoad.setImg is asked to fetch the image for this view.
		Bitmap pic = PicLoad.getLocalBitMap(imageUrl);
		if (pic!=null){
			BitmapDrawable bd = new BitmapDrawable(pic);
	    	exam_img.setBackgroundDrawable(bd);
		}else{
			exam_img.setBackgroundResource(R.drawable.examimgdefault);
			PicLoad.setImg(mcontext,exam_img, imageUrl);
		}
		exam_name.setText(exam.get("name").toString());
		exam_shopprice.setText("￥"+exam.get("price").toString());
    }
    public void init() {
    	Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
          	 public void onClick(View v) {
					Intent data = new Intent();
					// Back still returns RESULT_OK, but with issuccess false and the caller's
					// index (default 0), so the caller can tell a cancel from a posted review for
					// the same row.
					data.putExtra("index", Shopping_Pingjia.this.getIntent().getIntExtra("index", 0));
					data.putExtra("issuccess", false);
					setResult(RESULT_OK, data);
					finish();
      		 	}
        });
        submit = (Button)findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener(){
       	   public void onClick(View v){
       		   // An empty field only shows a toast and sends nothing; whitespace-only text has a
       		   // nonzero length and is sent.
       		   String contentstr = content.getText().toString();
       		   if(contentstr.length()==0)
       			  Toast.makeText(Shopping_Pingjia.this, "请输入内容", Toast.LENGTH_SHORT).show();
       		   else
       			asyncSureOrder(exam.get("goodsid").toString(),exam.get("goodstype").toString(),contentstr);
       	   }
       	});
        title = (Button)findViewById(R.id.title);
        content=(EditText) findViewById(R.id.content);
        exam_img=(ImageView) findViewById(R.id.exam_img);
        exam_name=(TextView) findViewById(R.id.exam_name);
        exam_shopprice=(TextView) findViewById(R.id.exam_shopprice);
    }
    @Override
    public void showProDialog(final String mes){
		// The dialog is built on the UI thread and stored in pdialog, which onPostExecute later
		// cancels and sets to null.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				pdialog= new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle(""); 
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false); 
				// Cancelling only hides the dialog: the request keeps running and onPostExecute
				// still handles its result.
				pdialog.setCancelable(true);
				pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog){
					
				}
				});
				pdialog.show();
			}
		});
	}
    public void asyncSureOrder(final String id,final String goodstype,final String contentstr){
		AsyncTask<Void,Void,Boolean> mytask = new AsyncTask<Void,Void,Boolean>(){
			@Override
			protected void onPostExecute(Boolean result) {
				// The null check skips dismissal when no dialog is stored.
				if(pdialog!=null){
					pdialog.cancel();
					pdialog.dismiss();
					pdialog=null;
				}
				// On success the caller's list is notified by the "com.zenretec.orderlistreceiver"
				// broadcast (frametype 1), and the screen then closes with issuccess true.
				if(result){
					// On success the text is cleared and the screen is closed with issuccess true;
					// the broadcast carries frametype 1.
					content.setText("");
					Toast.makeText(mcontext, "评价成功", Toast.LENGTH_SHORT).show();
					Intent it = new Intent("com.zenretec.orderlistreceiver");
					it.putExtra("frametype", 1);
					sendBroadcast(it);
					Intent data = new Intent();
					data.putExtra("index", Shopping_Pingjia.this.getIntent().getIntExtra("index", 0));
					data.putExtra("issuccess", true);
					setResult(RESULT_OK, data);
					finish();
				}else{
					// errormes holds whatever message addComment set before it returned false.
					Toast.makeText(mcontext, errormes , Toast.LENGTH_SHORT).show();				
				}
			}
			@Override
			protected void onPreExecute() {
				showProDialog("正在提交请稍后...");
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				// The network call blocks, so it runs here on the worker thread and not in the
				// click handler.
				return addComment(id,goodstype,contentstr);
			}
		};
		mytask.execute();
	}
    public boolean addComment(String id,String goodstype,String content){
		boolean result = false;
		try {
			// Only the review text is URL-encoded; id, goodstype and orderid go into the query
			// string as given, and the POST has no body.
			String url=LmqTools.BaseServerExamUrl+"AddComment?id="+id+
					"&goodstype="+goodstype+"&content="+URLEncoder.encode(content,"utf-8")
					+"&orderid="+orderid;
			System.out.println(url);
			HttpPost httpPost = new HttpPost(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// The stored session cookie is attached so the server can link the review to the
			// signed-in user.
			httpPost.addHeader("Cookie", LmqTools.getCookiePreference(mcontext));
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int satuscode = response.getStatusLine().getStatusCode();
			System.out.println(satuscode+"  "+str);	
			// Any status other than 200 fails before parsing; for example, 500 gives
			// "500服务器连接失败！".
			if(satuscode!=200){
				errormes=satuscode+"服务器连接失败！";
				return false;
			}
			// The body must be a JSON object with error_code and error_message. Code 0 means
			// success; any other code builds a message such as "评价失败，请稍后再试！", a newline, the
			// server text, then "satuscode:200".
			JSONObject jb = new JSONObject(str);
			int error = jb.getInt("error_code");
			errormes = jb.getString("error_message");
			if(error==0){
				return true;
			}else{
				errormes="评价失败，请稍后再试！"+"\n"+errormes+"satuscode:"+ satuscode;
				return false;
			}
		} catch(Exception e) {
			e.printStackTrace();
			errormes="评价失败，请稍后再试！";
			return false;
		}
	}
    /**
     * Returns only the items whose iscomment text is not "true" (Boolean.valueOf ignores case). An
     * empty array or a parse error gives null, while an array whose items are all reviewed gives
     * an empty list.
     */
    public ArrayList<HashMap<String,Object>> getItems(String str){
		HashMap<String,Object> app;
		ArrayList<HashMap<String,Object>> childs = new ArrayList<HashMap<String,Object>>();
		try{
			JSONArray jArr = new JSONArray(str);	 
			if(jArr.length()>0){
				for(int i=0; i<jArr.length();i++){
					app = new HashMap<String,Object>();
					JSONObject jObj = jArr.getJSONObject(i);
					app.put("id", jObj.getInt("id"));
					app.put("orderid", jObj.getString("orderid"));
					app.put("price", jObj.getString("price"));
					app.put("goodsid", jObj.getString("goodsid"));
					app.put("goodstype",jObj.getString("goodstype"));
					// The server's goodsname is stored under "name", the key that setItemData
					// reads.
					app.put("name", jObj.getString("goodsname"));
					app.put("amount", jObj.getInt("amount"));
					app.put("image", jObj.getString("image"));
					app.put("iscomment",jObj.getString("iscomment"));
					boolean iscomment = Boolean.valueOf(jObj.getString("iscomment"));
					if(!iscomment)
						childs.add(app);
				}
			}else{
				childs = null;
			}
		}catch (JSONException e) {
			e.printStackTrace();
			childs = null;
		}
		return childs;
	}
    private String curst="";
    private Timer t;
    private TimerTask task;
    /**
     * Timer ticks arrive on the Timer's own thread and are passed through this handler, so the
     * button is changed on the handler's thread.
     */
    private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					// Each tick takes one off the count. At zero the original label, clickability
					// and background come back, and the timer and task are cancelled and set to
					// null so setTimer can start fresh.
					time--;
					submit.setText(curst+"("+time+")");
					if(time<=0){
						submit.setClickable(true);
						submit.setText(curst);
						submit.setBackgroundResource(R.drawable.loginbtbg);
						t.cancel();
						task.cancel();
						t=null;
						task=null;
					}
					break;
    		}	
    	}	
    };
    private int time = 10;
    /**
     * Saves the current label in curst so the "(n)" suffix can be removed later, then greys out
     * and disables submit.
     */
    public void setTimer(){
    	t = new Timer();
    	task = new TimerTask(){
			@Override
			public void run() {
                Message msg = new Message();
                msg.what = 1;
                myHandler.sendMessage(msg);
			}
    	};
    	time = 10;
    	curst = submit.getText().toString();
    	submit.setClickable(false);
    	submit.setBackgroundColor(Color.GRAY);
    	submit.setText(curst+"("+time+")");
    	// The first tick comes after 1 ms, so "(10)" turns to "(9)" almost at once, and the button
    	// unlocks about nine seconds later.
    	t.schedule(task, 1, 1000);
    }
}
