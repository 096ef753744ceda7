/*
 * Activity screen that shows the beikao layout, closes itself when the back control is clicked,
 * and has click handlers for two further controls. Its list field is filled in by
 * BeiKao_ViewBinding, and initListView sets that list's refresh behaviour and attaches refresh and
 * item-click listeners.
 */
package com.talderio.ksb.bk;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenretec.basetool.BaseActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;

public class BeiKao extends BaseActivity {

	/**
	 * Set from the list id by BeiKao_ViewBinding, which throws if the view is missing, and set
	 * back to null by its unbind.
	 */
	@BindView(R.id.list)
	LikeNeteasePull2RefreshListView lv;
	
	@Override
	public void OnsetContentView() {
		setContentView(R.layout.beikao);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
	}
	@OnClick(R.id.back)
	public void goback(){
		finish();
	}
	
	@OnClick(R.id.bk_beikao)
	public void clickBeikao(){
		
	}
	@OnClick(R.id.bk_wangke)
	public void clickWangke(){
		
	}
	
	private void initListView() {
		
		// The check keeps configuration from failing when the binding has not run yet or has been
		// cleared by unbind.
		if (lv != null) {
			lv.setCanRefresh(true);
			lv.setMoveToFirstItemAfterRefresh(true);
			lv.setDoRefreshOnUIChanged(false);
			lv.setOnRefreshListener(new LikeNeteasePull2RefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					
				}
			});
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
		}

	}
}
