/*
 * Shows one exam subject, with its date and time, from a JSON object given to the constructor. The
 * view is inflated once and kept in mView, so later onCreateView calls reuse it. The three labels
 * are looked up there and filled in onActivityCreated, once they exist.
 */
package com.zenretec.bm.newbm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenretec.adapter.SearchResult_ZhunKaoZhengListAdapter;
import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 考试科目fragment页
 * 用于展示各个科目的基本内容
 */
@SuppressLint("ValidFragment")
public class NewBM_KeMuContentFragment extends Fragment {
	private View mView;
	private TextView kskm,ksrq,kstime;
	private JSONObject km;
	private SearchResult_ZhunKaoZhengListAdapter sa ;
	ArrayList<HashMap<String, Object>> datas;
	private Context mcontext;

	/**
	 * The JSON object is held by reference and read only when the page is shown.
	 */
	public NewBM_KeMuContentFragment(JSONObject km) {
		this.km = km;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (null == this.mView) {
			this.mView = inflater.inflate(R.layout.kmcontent, null);
		}
		kskm=(TextView)mView.findViewById(R.id.zkz_kemu);
		ksrq=(TextView)mView.findViewById(R.id.zkz_ksrq);
		kstime=(TextView)mView.findViewById(R.id.zkz_time);
		mcontext=getActivity();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListView2();
	}

	public void init() {
	}

	public void setListView2() {
		// A missing key makes getString throw, and the catch only logs it. Labels set before the
		// failing key keep their new text; the rest keep the layout's text.
		try {
			kskm.setText("考试科目:"+km.getString("考试科目"));
			ksrq.setText("考试日期:"+km.getString("考试日期"));
			kstime.setText("考试时间:"+km.getString("考试时间"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
