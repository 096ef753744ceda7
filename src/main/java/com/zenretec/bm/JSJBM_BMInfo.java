/*
 * Displays one exam registration record, passed as a serialized HashMap in the "info" extra. init
 * fills the text views from string values in the map and from the JSON array string under
 * "entryinfo". For the applicant it uses only the first element, and from that element's nested
 * "dwinfo" and "zwinfo" arrays it also uses only the first element. getStatus compares the current
 * time with the four date strings in the map to choose a phase label. A missing key or parse
 * failure in init is caught, and views not yet filled keep their layout text.
 */
package com.zenretec.bm;

import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSJBM_BMInfo extends MyActivity {
	
	private TextView jsjbminfo_ksname;
	private TextView jsjbminfo_bmtime;
	private TextView jsjbminfo_jftime;
	private TextView jsjbminfo_status;
	private TextView jsjbminfo_name;
	private TextView jsjbminfo_idcard;
	private TextView jsjbminfo_bmtime2;
	private TextView jsjbminfo_bmjf;
	private TextView jsjbminfo_bmdw;
	private TextView jsjbminfo_bmzw;
	private HashMap<String,Object> info;
	
	@Override
	public void onCreate() {
		
		 requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		 setContentView(R.layout.jsjbm_bminfo);
		 
		 // This is an unchecked cast. If the extra is missing, info is null and the first info.get
		 // in init throws; the catch there handles it.
		 info=(HashMap<String,Object>)this.getIntent().getSerializableExtra("info");
		 
		  init();
	}
	
	public void init(){
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JSJBM_BMInfo.this.finish();
			}
		});
		try{
			jsjbminfo_ksname=(TextView)this.findViewById(R.id.jsjbminfo_ksname);
			jsjbminfo_bmtime=(TextView)this.findViewById(R.id.jsjbminfo_bmtime);
			jsjbminfo_jftime=(TextView)this.findViewById(R.id.jsjbminfo_jftime);
			jsjbminfo_status=(TextView)this.findViewById(R.id.jsjbminfo_status);
			jsjbminfo_name=(TextView)this.findViewById(R.id.jsjbminfo_name);
			jsjbminfo_idcard=(TextView)this.findViewById(R.id.jsjbminfo_idcard);
			jsjbminfo_bmtime2=(TextView)this.findViewById(R.id.jsjbminfo_bmtime2);
			jsjbminfo_bmjf=(TextView)this.findViewById(R.id.jsjbminfo_bmjf);
			jsjbminfo_bmdw=(TextView)this.findViewById(R.id.jsjbminfo_bmdw);
			jsjbminfo_bmzw=(TextView)this.findViewById(R.id.jsjbminfo_bmzw);
			
			// toString on a missing key throws NullPointerException. The catch below handles it,
			// and views set before that point keep their new text.
			jsjbminfo_ksname.setText(info.get("examname").toString());
			jsjbminfo_bmtime.setText("报名时间:"+info.get("entrybdate").toString()+"-"+info.get("entryedate").toString());
			jsjbminfo_jftime.setText("缴费时间:"+info.get("paybdate").toString()+"-"+info.get("payedate").toString());
			
			// getStatus parses the same four date keys shown in the two lines above.
			jsjbminfo_status.setText(getStatus());
			
			JSONArray jr0=new JSONArray(info.get("entryinfo").toString());
			// When the array is empty, the applicant fields are cleared instead.
			if(jr0.length()>0){
				JSONObject data0=jr0.getJSONObject(0);
				jsjbminfo_name.setText("姓名:"+data0.getString("id_name"));
				jsjbminfo_idcard.setText("身份证:"+data0.getString("id_code"));
				jsjbminfo_bmtime2.setText("报名时间:"+data0.getString("bmdate"));
				jsjbminfo_bmjf.setText("报考费用:￥"+data0.getString("entryprice"));
				
				// Only the first unit and first position are shown. An empty nested array throws
				// JSONException, and the remaining views stay unchanged.
				JSONArray jdwn=new JSONArray(data0.getString("dwinfo"));
				JSONObject datadw=jdwn.getJSONObject(0);
				jsjbminfo_bmdw.setText("报考单位:"+datadw.getString("dwname"));
				
				JSONArray jzwn=new JSONArray(data0.getString("zwinfo"));
				JSONObject datazw=jzwn.getJSONObject(0);
				jsjbminfo_bmzw.setText("报考职位:"+datazw.getString("zwname"));
			}else{

				jsjbminfo_name.setText("");
				jsjbminfo_idcard.setText("");
				jsjbminfo_bmtime2.setText("");
				jsjbminfo_bmjf.setText("");
				jsjbminfo_bmdw.setText("");
				jsjbminfo_bmzw.setText("");
			}

			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	public String getStatus(){
		//"状态：报名未开始，正在报名，报名结束，正在缴费，缴费结束"
		String status="";
		
		try{
			// Each date value must match this pattern exactly. Otherwise parse throws and the
			// method returns the initial empty status.
			SimpleDateFormat  sdf=new  SimpleDateFormat  ("yyyy/MM/dd HH:mm:ss");
	
			Date bmbdate=sdf.parse(info.get("entrybdate").toString());
			Date bmedate=sdf.parse(info.get("entryedate").toString());
			Date paybdate=sdf.parse(info.get("paybdate").toString());
			Date paydate=sdf.parse(info.get("payedate").toString());
			
			
			long currenttime=System.currentTimeMillis();
			long bmbtime=bmbdate.getTime();
			long bmetime=bmedate.getTime();
			long paybtime=paybdate.getTime();
			long payetime=paydate.getTime();
			
			// These checks use strict comparisons with bmb=1000, bme=2000, payb=3000 and paye=4000
			// ms. At 500 or exactly 1000 it reports not started, and at 1500 registering. At
			// exactly 2000 or at 2500 it reports registration ended, at 3500 paying, and at 4000
			// payment ended.
			if(currenttime<bmetime)
			{
				if(currenttime>bmbtime)
					status="正在报名";
				else{
					//报名未开始
					status="报名未开始";
				}
				
				
			}else{
				
				if(currenttime<paybtime){
					//"报名结束"
					status="报名结束";
				}else{

					if(currenttime<payetime){
						//正在缴费
						status="正在缴费";
					}else{
						//缴费结束"
						status="缴费结束";
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		
		return status;
	}

}
