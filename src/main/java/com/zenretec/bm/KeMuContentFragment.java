/*
 * Shows a list of rows in a ListView inside a fragment, taking them either from a list given
 * directly or from a string that SearchChengJi.getResultKeMuFrag turns into rows. Each constructor
 * sets only one of the two sources, and setListView2 picks one after the activity is created.
 * ValidFragment is suppressed because the class declares no no-argument constructor.
 */
package com.zenretec.bm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenretec.adapter.SearchResult_ZhunKaoZhengListAdapter;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class KeMuContentFragment extends Fragment {
	private View mView;
	private ListView lv;
	private SearchResult_ZhunKaoZhengListAdapter sa;
	private String kmstr;
	ArrayList<HashMap<String, Object>> datas;
	private Context mcontext;

	public KeMuContentFragment(String str) {
		kmstr = str;
	}
	public KeMuContentFragment(ArrayList<HashMap<String, Object>> source) {
		datas=source;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused when onCreateView is called again, so lv is looked
		// up in the same view each time.
		if (mView == null) {
			mView = inflater.inflate(R.layout.kmlist, null);
		}
		lv = (ListView) mView.findViewById(R.id.lv);
		mcontext = getActivity();
		return mView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListView2();
	}

	public void init() {
	}

	public void setListView2() {
		// The string is parsed when it is set and either no list was given or the string is
		// non-empty; with the list constructor kmstr stays null, so the given list is kept.
		if (kmstr != null && (datas == null||kmstr.length()>0)) {
			datas= SearchChengJi.getResultKeMuFrag(kmstr);
		}
		if (datas != null && datas.size() != 0) {
			sa = new SearchResult_ZhunKaoZhengListAdapter(mcontext, datas);
			lv.setAdapter(sa);
			lv.setDivider(new ColorDrawable(0));
			lv.setDividerHeight(1);
			lv.setCacheColorHint(0);
			lv.setClickable(false);
		}else{
			sa=null;
			lv.setAdapter(sa);
		}
	}
}
