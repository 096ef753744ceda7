/*
 * Shows a keyword search box with a stored keyword history, for one of two searches chosen by the
 * "searchtype" extra: 0 searches shop items through Shopping_Search and 1 searches news through
 * NewsSearch. Submitting from the keyboard saves the keyword under that type's history key before
 * opening the result screen. Picking a history entry opens the same screen without saving again.
 * onCreate wires the input and the cancel button, while onResume reloads the history list and its
 * panel, so the list shows keywords saved before leaving for a result screen.
 */
package com.zenretec.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.Shopping_Search;
import com.zenretec.news.NewsSearch;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史页面外围控件设定
 */
public class Mall_search_list extends Activity implements View.OnClickListener {
	//商城搜索历史关键词
	public final static String KEY_SEARCH_HISTORY_KEYWORD="key_search_history_keyword";
	//新闻搜索历史关键词
	public final static String KEY_SEARCH_HISTORY_KEYWORD_NEWS="key_search_history_keyword_news";

    /**
     * Intent extra names read in onCreate and onNewIntent; EXTRA_KEY_KEYWORD prefills the search
     * box.
     */
    public final static String EXTRA_KEY_TYPE = "extra_key_type";
    public final static String EXTRA_KEY_KEYWORD = "extra_key_keyword";
    

    private Context mcontext;
    private EditText mKeywordEt;
    private TextView mOperationTv;
    private SharedPreferences mPref;
    
    private LinearLayout mSearchHistoryLl;
    private List<String> mHistoryKeywords;
    private ArrayAdapter<String> mArrAdapter;
    
    /**
     * 0 selects the shop hint and history key; any other value selects the news key.
     */
    private int searchType=0;
    @Override
    protected void onResume() {
        super.onResume();
        initSearchHistory();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPref = getSharedPreferences("test", MODE_PRIVATE);
		mcontext=this;
		
		searchType=getIntent().getIntExtra("searchtype", 0);
        String keyword = getIntent().getStringExtra(EXTRA_KEY_KEYWORD);
		
		mHistoryKeywords = new ArrayList<String>();
		setContentView(R.layout.mall_search_pop);
		final ImageView clearKeywordIv = (ImageView) findViewById(R.id.clear_keyword_iv);
		clearKeywordIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mKeywordEt.setText("");
                v.setVisibility(View.GONE);
            }
        });
		
		mKeywordEt = (EditText) findViewById(R.id.tab_bar_keyword_et);
        // The prefill happens before the text watcher is attached, because the watcher uses
        // mOperationTv and mSearchHistoryLl, which are not yet assigned at this point.
        if (!TextUtils.isEmpty(keyword)) {
            mKeywordEt.setText(keyword);
        }
		mKeywordEt.setHint(searchType==0?"请输入商品关键字":"请输入关键字");
		mKeywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed by returning true;
                // other actions return false so default handling still applies.
                boolean hideSoft = false;
                InputMethodManager imanager = (InputMethodManager) mKeywordEt.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imanager.showSoftInput(mKeywordEt, 0);
                switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    // The keyword is saved before the result screen opens; save skips empty text,
                    // but an empty query is still launched.
                    save();
                    InputMethodManager imManager = (InputMethodManager) mKeywordEt.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imManager.hideSoftInputFromWindow(Mall_search_list.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Type 1 opens the news search; every other type, including 0, opens the shop
                    // search with fixed typeid, examid and method extras.
                    if(searchType==1){
						Intent it=new Intent(mcontext,NewsSearch.class);
						it.putExtra("keyword", mKeywordEt.getText().toString());
						mcontext.startActivity(it);
					}else{
						Intent intent = new Intent(Mall_search_list.this, Shopping_Search.class);
						intent.putExtra("typeid","1");
						intent.putExtra("examid","0");;
						intent.putExtra("method","books");
						intent.putExtra("keyword", mKeywordEt.getText().toString());
						startActivity(intent);
					}
                    
                    hideSoft = true;
                    break;
                }
                return hideSoft;
            }
        });
        mKeywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the history panel only when stored keywords exist; any typed
                // text hides the panel and shows the clear icon.
                if (s.length() == 0) {
                    mOperationTv.setText("取消");
                    clearKeywordIv.setVisibility(View.GONE);
                    if(mHistoryKeywords.size()>0){
                    	mSearchHistoryLl.setVisibility(View.VISIBLE);
                    }else{
                    	mSearchHistoryLl.setVisibility(View.GONE);
                    }
                } else {
                	mSearchHistoryLl.setVisibility(View.GONE);
                    mOperationTv.setText("取消");
                    clearKeywordIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mKeywordEt.requestFocus();

        mOperationTv = (TextView) findViewById(R.id.tab_bar_cancel_tv);
        mOperationTv.setText("取消");
        mOperationTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        
	}
	
	public void initSearchHistory() {
        // Views are looked up here, not in onCreate, and this runs on every resume.
        mSearchHistoryLl = (LinearLayout) findViewById(R.id.search_history_ll);
        ListView listView = (ListView) findViewById(R.id.search_history_lv);
        findViewById(R.id.clear_history_btn).setOnClickListener(this);

        //从缓存中获取历史关键字
        mHistoryKeywords = LmqTools.getHistoryArray(mcontext,searchType==0?KEY_SEARCH_HISTORY_KEYWORD:KEY_SEARCH_HISTORY_KEYWORD_NEWS);
        
        if (mHistoryKeywords.size() > 0) {
         mSearchHistoryLl.setVisibility(View.VISIBLE);
        }else{
        	 mSearchHistoryLl.setVisibility(View.GONE);
        }
        // ArrayAdapter displays the list it is given, so later changes to mHistoryKeywords, such
        // as the clear in cleanHistory, appear after notifyDataSetChanged.
        mArrAdapter = new ArrayAdapter<String>(this, R.layout.item_search_history,mHistoryKeywords);
        listView.setAdapter(mArrAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 @Override
             public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                 // Filling the box fires the text watcher, which hides the history panel before
                 // the result screen opens.
                 mKeywordEt.setText(mHistoryKeywords.get(position));
                 
                 if(searchType==1){
					  Intent it=new Intent(mcontext,NewsSearch.class);
					  it.putExtra("keyword",mHistoryKeywords.get(position));
					  mcontext.startActivity(it);
				}else{
					Intent intent = new Intent(Mall_search_list.this, Shopping_Search.class);
					intent.putExtra("typeid","1");
					intent.putExtra("examid","0");;
					intent.putExtra("method","books");
					intent.putExtra("keyword", mHistoryKeywords.get(position));
					startActivity(intent);
				}
             }
		});
        mArrAdapter.notifyDataSetChanged();
    }
	
	public void save(){
	        // Blank input is not stored; the shown list picks up the new keyword when onResume
	        // reloads it.
	        String history = mKeywordEt.getText().toString();
	        if (history.length() > 0) {
	    		LmqTools
				.saveHistory(mcontext, searchType==0?KEY_SEARCH_HISTORY_KEYWORD:KEY_SEARCH_HISTORY_KEYWORD_NEWS,
						history);
			}
	        
	        mArrAdapter.notifyDataSetChanged();
	}
  
    /**
     * 清除搜索关键字列表
     */
    public void cleanHistory() {
    	// Clears both the stored history and the in-memory list behind the adapter, then hides the
    	// now empty panel.
    	LmqTools
		.clearHistory(mcontext, searchType==0?KEY_SEARCH_HISTORY_KEYWORD:KEY_SEARCH_HISTORY_KEYWORD_NEWS);
        mHistoryKeywords.clear();
        mArrAdapter.notifyDataSetChanged();
        mSearchHistoryLl.setVisibility(View.GONE);
        Toast.makeText(this,"清除搜索历史成功",Toast.LENGTH_SHORT).show();
    }

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
         case R.id.clear_history_btn:
             cleanHistory();
             break;
         }
	}
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent; only the keyword is applied,
        // and searchType keeps the value read in onCreate.
        setIntent(intent);
        intent.getStringExtra(EXTRA_KEY_TYPE);

        String keyword = intent.getStringExtra(EXTRA_KEY_KEYWORD);
        if (!TextUtils.isEmpty(keyword)) {
            mKeywordEt.setText(keyword);
        }
    }


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}


    
}
