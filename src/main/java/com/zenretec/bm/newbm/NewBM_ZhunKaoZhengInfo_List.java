package com.zenretec.bm.newbm;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An admission ticket given as a whole admissioninfo.ashx reply ({status, list:[ticket]}) or as
 * the ticket itself: shows the first ticket of the reply as NewBM_ZhunKaoZhengInfo does.
 */
public class NewBM_ZhunKaoZhengInfo_List extends NewBM_ZhunKaoZhengInfo {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			JSONObject jb = new JSONObject(getIntent().getStringExtra("result"));
			if (jb.has("status")) {
				JSONArray list = jb.has("list") ? jb.getJSONArray("list") : jb.getJSONArray("info");
				getIntent().putExtra("result", list.getJSONObject(0).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
	}
}
