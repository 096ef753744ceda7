/*
 * Shows a category's child list passed in by AddDingZhi and lets the user narrow it by keyword
 * before picking one. source keeps the full list from the "tempsource" extra, while tempsource
 * holds the rows on screen. Search rebuilds tempsource from source, and setListView rebuilds the
 * adapter from tempsource. Picking a row stores it as the current exam type and opens
 * ChooseService with its id, title and the app id.
 */
package com.zenretec.dingzhi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.zenretec.adapter.ExamGroupsItem;
import com.zenretec.adapter.ExamTypeListAdapter;
import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;

public class AddDingZhi_SelectKs extends MyActivity {

	private ListView lv;
	private EditText search_keyword;
	private Button search_searchbt,clearButton;

	/**
	 * The unfiltered list; Search always filters from this, so a new keyword never narrows an
	 * earlier result further.
	 */
	private ArrayList<ExamGroupsItem> source;
	private ArrayList<ExamGroupsItem> tempsource;
	private ExamTypeListAdapter sa2;// 筛选结果适配器
	private boolean isSearch=false;
	private String appid="";
	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dingzhi_selectks);
		init();
	}

	public void init() {
		// An absent or empty "appid" extra falls back to the stored current app id, so it can be
		// passed on to ChooseService.
		appid=getIntent().getStringExtra("appid");
		if(appid==null||appid.length()==0){
			appid=LmqTools.getCurrentAppid(this);
		}
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		this.lv=(ListView)this.findViewById(R.id.lv);
		this.search_keyword=(EditText)this.findViewById(R.id.searchbar_keyword);
		this.search_searchbt=(Button)this.findViewById(R.id.searchbar_searchbt);
		this.clearButton= (Button)this.findViewById(R.id.searchbar_clearbt);
		
		this.search_searchbt.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(
							search_keyword.getWindowToken(), 0);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty keyword shows a hint, and the Search call that follows restores the
				// full list.
				if(search_keyword.getText().toString().length()==0){
					Toast.makeText(AddDingZhi_SelectKs.this, "请输入关键字！", Toast.LENGTH_SHORT).show();
				}
				Search(search_keyword.getText().toString());
			}
			
		});
		
		this.search_keyword.setOnEditorActionListener(new OnEditorActionListener(){

			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					try {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(
								search_keyword.getWindowToken(), 0);

					} catch (Exception e) {
						e.printStackTrace();
					}
					Search(search_keyword.getText().toString());	
				}
				// Returning false lets the editor's default handling of the action continue after
				// the search.
				return false;
			}});
		this.search_keyword.addTextChangedListener(mTextWatcher);
		this.clearButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				search_keyword.setText("");
				clearButton.setVisibility(View.INVISIBLE);
				closeKeyBoard();
			}
			});
		// If the extra is missing, source and tempsource are null and setListView hides the list.
		source=(ArrayList<ExamGroupsItem>)this.getIntent().getSerializableExtra("tempsource");
		tempsource=source;
		setListView();
		
		
		Button gohome=(Button)findViewById(R.id.gohome);
		gohome.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddDingZhi_SelectKs.this, AppHome_New.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			
		});
		
	}
	
	public void closeKeyBoard(){
		try {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(
					search_keyword.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	TextWatcher mTextWatcher=new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear button is shown only while the box has text; setting the text to "" from
			// the clear button comes through here too.
			if((search_keyword.getText().toString()!=null)&&(!search_keyword.getText().toString().equals(""))){
				clearButton.setVisibility(View.VISIBLE);
			}else{
				clearButton.setVisibility(View.INVISIBLE);
			}
		}};
		
		/**
		 * Keeps rows whose title contains the keyword as typed, case-sensitive, for example "Math"
		 * keeps "Math A" but not "math B" or "Physics".
		 */
		public void Search(String keystr){
			if(this.source==null||source.size()==0){
				return;
			}else{
				if(keystr.length()==0){
					tempsource=this.source;
				}else{
					tempsource=new ArrayList<ExamGroupsItem>();
					for(int i=0;i<source.size();i++){
						if(source.get(i).getTitle().contains(keystr)){
							tempsource.add(source.get(i));
						}
					}
					
				}
				// A search with no match shows a toast, and setListView then hides the list.
				if(tempsource==null||tempsource.size()==0){
					Toast.makeText(AddDingZhi_SelectKs.this, "没有搜索到相关内容！", Toast.LENGTH_SHORT).show();
				}
				setListView();
				
			}
		}
		
		public void setListView(){
			if(this.tempsource==null||tempsource.size()==0){
				lv.setVisibility(View.GONE);
				return;
			}
			// a previous empty search may have hidden the list
			lv.setVisibility(View.VISIBLE);
			sa2=new ExamTypeListAdapter(this,tempsource);
			lv.setAdapter(sa2);
			// White dividers five pixels high; a cache color hint of 0 is transparent, so rows
			// keep their background while scrolling.
			lv.setDivider(new ColorDrawable(Color.WHITE));
			lv.setDividerHeight(5);
			lv.setCacheColorHint(0);
			lv.setOnItemClickListener(new OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					sa2.setSeclection(position);
					sa2.notifyDataSetChanged();
					// Rows here are treated as final choices with no further level.
					LmqTools.setCurrentExamTypeId(AddDingZhi_SelectKs.this,tempsource.get(position).id);
					Intent it=new Intent(AddDingZhi_SelectKs.this, ChooseService.class);
					it.putExtra("ksid", tempsource.get(position).id);
					it.putExtra("ksname", tempsource.get(position).title);
					it.putExtra("appid", appid);
					startActivity(it);
				}
				
			});
		}
}
