/*
 * Searches news by keyword and shows the hits in a pull-to-refresh list. The search button runs
 * asyncgetList, whose AsyncTask calls getList off the UI thread and hands the rows to
 * initListView. initListView builds the adapter over source and wires refresh, load-more and item
 * clicks. Refresh and load-more go through loadData, which calls getList on a plain thread and
 * posts the rows to _Handler, which merges them into source on the UI thread. pageIndex and
 * errormes are shared by all these paths: getList reads its page from pageIndex and leaves its
 * failure text in errormes for the caller's toast.
 */
package com.zenretec.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenretec.adapter.NewsListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsSearch extends MyActivity {

    private EditText keywordtext;
    private Button backbt, menubt;
    private ProgressDialog pdialog;
    /**
     * Failure text written by getList and getList2 on worker threads and shown in toasts when a
     * fetch comes back empty; it keeps its last value until the next fetch overwrites it.
     */
    private String errormes = "";
    private NewsListAdapter sa;
    /**
     * Rows of the current result; initListView passes this list to the adapter, and _Handler then
     * changes it in place and calls notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> source;
    private int pageSize = 20;
    /**
     * One-based page sent to the server; asyncgetList and refresh set it to 1, load-more advances
     * it, and loadData rolls it back when a page comes back empty.
     */
    private int pageIndex = 1;
    private int errorcode = 0;
    private LikeNeteasePull2RefreshListView lv;
    /**
     * Message codes for _Handler that tell a load-more result from a refresh result.
     */
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    private Context mcontext;

    /**
     * Bound to the looper of the thread that constructs the activity; showProDialog and loadMore
     * post their work to it.
     */
    Handler handler = new Handler();
    /**
     * Receives the rows that loadData fetched on a worker thread and applies them on the UI
     * thread: load-more appends and refresh clears and refills. A null or empty page leaves the
     * current rows as they are and toasts errormes.
     */
    final Handler _Handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case LOAD_DATA_FINISH:
                    ArrayList<HashMap<String, Object>> datas;
                    if (sa != null) {
                        datas = (ArrayList<HashMap<String, Object>>) msg.obj;
                        if (datas != null && datas.size() > 0) {
                            source.addAll(datas);
                            sa.notifyDataSetChanged();
                        } else {
                            Toast.makeText(NewsSearch.this, errormes, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs whether or not rows arrived, so the list's load-more footer leaves its
                    // loading state even after a failed fetch.
                    if (lv != null) {
                        lv.onLoadMoreComplete();
                    }
                    break;
                case REFRESH_DATA_FINISH:
                    if (sa != null) {
                        datas = (ArrayList<HashMap<String, Object>>) msg.obj;
                        if (datas != null && datas.size() > 0) {
                            // Refills in place instead of assigning source, so source stays the
                            // same object that initListView passed to the adapter.
                            source.clear();
                            source.addAll(datas);
                            sa.notifyDataSetChanged();
                        } else {
                            Toast.makeText(NewsSearch.this, errormes, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Ends the pull-to-refresh header on success and failure alike.
                    if (lv != null) {
                        lv.onRefreshComplete();
                    }
                    break;

            }

        }
    };

    /**
     * The title bar is hidden before setContentView, the order the window requires; the activity
     * is then kept as the context that getList and tranNewsData pass to LmqTools.
     */
    public void onCreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.newssearch);
        mcontext = this;
        init();

    }

    /**
     * Wires the back and search buttons and looks up the list; the list gets its adapter and
     * listeners only later, in initListView, once a search returns rows.
     */
    public void init() {
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        keywordtext = (EditText) findViewById(R.id.searchbar_keyword);
        Button search = (Button) findViewById(R.id.searchbt);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Hides the keyboard first; an empty keyword only shows a toast and sends no
                    // request.
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(keywordtext.getWindowToken(), 0);
                    if (keywordtext.getText().toString().length() > 0) {
                        asyncgetList();
                    } else {
                        Toast.makeText(NewsSearch.this, "请输入关键字", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        lv = (LikeNeteasePull2RefreshListView) findViewById(R.id.lv);
        pageIndex = 1;
    }

    public void asyncgetList() {
        pageIndex = 1; // a new keyword starts at the first page
        // onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker,
        // so the dialog and the list are changed only on the UI side.
        AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
            @Override
            protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
                // The dialog is cancelable, so the user may already have closed it; pdialog is
                // nulled so that the next search creates a new one.
                if (pdialog != null) {
                    pdialog.cancel();
                    pdialog.dismiss();
                    pdialog = null;
                }
                // Each new search replaces source and rebuilds the adapter. With no rows, source
                // is nulled so initListView hides the list, and the toast shows the reason getList
                // left in errormes.
                if (result != null && result.size() > 0) {
                    source = result;
                    initListView();
                } else {
                    source = null;
                    initListView();
                    Toast.makeText(NewsSearch.this, errormes, Toast.LENGTH_SHORT).show();
                }
            }

            protected void onPreExecute() {

                showProDialog("");
            }

            @Override
            protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
                return getList();
            }
        };
        mytask.execute();
    }

    /**
     * Builds the dialog on the UI thread through handler, queued ahead of the task's result so
     * onPostExecute always finds it.
     */
    public void showProDialog(final String mes) {
        handler.post(new Runnable() {
            public void run() {
                pdialog = new ProgressDialog(NewsSearch.this);
                pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdialog.setTitle("");
                pdialog.setMessage(mes);
                pdialog.setIndeterminate(false);
                pdialog.setCancelable(true);
                pdialog.show();
            }
        });
    }

    /**
     * Fetches a page from BaseServerService with a fixed servid and builds each row straight from
     * the JSON, without type, shareurl or appid keys. Returns null on any failure and puts the
     * reason in errormes: the HTTP status on a non-200 reply, the server's msg when ret is
     * non-zero, a no-data message for an empty array, or a generic message on any exception.
     */
    public ArrayList<HashMap<String, Object>> getList2() {
        ArrayList<HashMap<String, Object>> list = null;
        String url;
        try {
            url = LmqTools.BaseServerService + "appid=" + LmqTools.getCurrentAppid(this)
                    + "&servid=F0000033&catid=0&keywords=" + keywordtext.getText().toString() + "&page="
                    + pageIndex + "&pagesize=" + pageSize;
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = null;
            DefaultHttpClient httpclient = LmqTools.getHttpClient();
            // Sets a 10000 ms connection timeout on the shared client from LmqTools on every call.
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

            response = httpclient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            String str = EntityUtils.toString(entity);
            // The body is read before the status is checked, so a non-200 reply still has its
            // entity consumed.
            int status_code = response.getStatusLine().getStatusCode();
            if (status_code != 200) {
                errormes = status_code + "服务器连接失败";
            } else {
                JSONObject jb = new JSONObject(str);
                errorcode = jb.getInt("ret");
                errormes = jb.getString("msg");
                // A non-zero ret returns null, with the server's msg already stored in errormes.
                if (errorcode != 0) {

                } else {
                    JSONArray array = jb.getJSONArray("data");
                    if (array != null && array.length() > 0) {
                        list = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < array.length(); i++) {
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            JSONObject jb0 = array.getJSONObject(i);
                            data.put("id", jb0.getString("id"));
                            data.put("title", jb0.getString("title"));
                            data.put("catid", jb0.getString("catid"));
                            data.put("click", jb0.getString("click"));
                            data.put("shorttitle", jb0.getString("shorttitle"));
                            data.put("description", jb0.getString("description"));
                            data.put("createdon", jb0.getString("createdon"));
                            list.add(data);
                        }
                    } else {
                        errormes = "没有数据";
                    }

                }
            }
        } catch (Exception e) {
            System.out.println("getgotoschoollist error happened  ");
            e.printStackTrace();
            errormes = "获取数据失败！！";

        }
        return list;
    }

    /**
     * Fetches page pageIndex for the stored type ids, last loaded city and typed keyword. The failure cases match
     * getList2. Every call overwrites errorcode and errormes.
     */
    public ArrayList<HashMap<String, Object>> getList() {
        ArrayList<HashMap<String, Object>> list = null;
        String url;
        try {
            String ids = LmqTools.getHuanZhuIds(mcontext);
            // Only the keyword is URL-encoded, as UTF-8; the type ids and the city go in exactly
            // as LmqTools returns them. Page 2 at the default size adds &page=2&pageSize=20&title=
            // followed by the encoded keyword.
            url = LmqTools.NewServerApi + "news?typeid=" + ids + "&area=" + LmqTools.getLastLoadCity(mcontext)
                    + "&page=" + pageIndex + "&pageSize=" + pageSize + "&title=" + java.net.URLEncoder.encode(keywordtext.getText().toString(), "UTF-8");
            System.out.println(url);
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = null;
            DefaultHttpClient httpclient = LmqTools.getHttpClient();
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

            response = httpclient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            String str = EntityUtils.toString(entity);
            int status_code = response.getStatusLine().getStatusCode();
            if (status_code != 200) {
                errormes = status_code + "服务器连接失败";
            } else {
                JSONObject jb = new JSONObject(str);
                errorcode = jb.getInt("ret");
                errormes = jb.getString("msg");
                if (errorcode != 0) {

                } else {
                    JSONArray array = jb.getJSONArray("data");
                    // An empty data array is recognised by its string form "[]". Any other array
                    // is first saved locally as raw JSON, so the stored copy is the most recent
                    // non-empty page fetched here.
                    if (array.toString().equalsIgnoreCase("[]")) {
                        errormes = "没有相关数据";
                    } else {
                        LmqTools.saveLocalNewsData(mcontext, jb.getString("data"));
                        list = tranNewsData(array.toString());
                    }

                }
            }
        } catch (Exception e) {
            System.out.println("getgotoschoollist error happened  ");
            e.printStackTrace();
            errormes = "获取数据失败！！";

        }
        return list;
    }

    /**
     * Converts a JSON array string into list rows, each tagged type 0 and stamped with the current
     * appid. Returns null for an empty string, an empty array or any parse error. If one item
     * lacks a required field, getString throws and the whole page is dropped, not just that item.
     */
    public ArrayList<HashMap<String, Object>> tranNewsData(String str) {
        if (str.length() == 0) {
            return null;
        }

        ArrayList<HashMap<String, Object>> data;
        HashMap<String, Object> temp;
        try {
            Random d = new Random();
            d.nextInt(pageSize - 1);
            JSONArray array = new JSONArray(str);
            if (array != null && array.length() > 0) {
                data = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < array.length(); i++) {
                    temp = new HashMap<String, Object>();
                    JSONObject jb0 = array.getJSONObject(i);
                    temp.put("type", 0);
                    temp.put("id", jb0.getString("id"));
                    temp.put("title", jb0.getString("title"));
                    temp.put("catid", jb0.getString("catid"));
                    temp.put("click", jb0.getString("click"));
                    temp.put("shorttitle", jb0.getString("shorttitle"));
                    temp.put("description", jb0.getString("description"));
                    temp.put("createdon", jb0.getString("createdon"));
                    // shareurl is optional: a missing value and an empty one both become "", so
                    // every row carries the key.
                    if (jb0.has("shareurl")) {
                        if (jb0.getString("shareurl") != null && jb0.getString("shareurl").length() > 0) {
                            temp.put("shareurl", jb0.getString("shareurl"));
                        } else {
                            temp.put("shareurl", "");
                        }
                    } else {
                        temp.put("shareurl", "");
                    }
                    temp.put("appid", LmqTools.getCurrentAppid(mcontext));
                    data.add(temp);

                }
                return data;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The started thread only posts to handler, so getList and the list update both run on
     * handler's thread; on failure the toast stays up longer than on the other paths.
     */
    public void loadMore() {
        new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        ArrayList<HashMap<String, Object>> datas = getList();
                        if (datas != null && datas.size() > 0) {
                            source.addAll(datas);
                        } else
                            Toast.makeText(NewsSearch.this, errormes, Toast.LENGTH_LONG).show();

                        sa.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Called after each search. Builds a new adapter over the current source and registers the
     * refresh, load-more and click listeners again, or hides the list when there are no rows; a
     * hidden list keeps whatever adapter it had before.
     */
    private void initListView() {

        if (lv != null) {
            if (source == null || source.size() == 0) {
                lv.setVisibility(View.GONE);
            } else {
                lv.setVisibility(View.VISIBLE);
                sa = new NewsListAdapter(this, source);
                lv.setAdapter(sa);
                lv.setDivider(new ColorDrawable(Color.rgb(204, 204, 204)));
                lv.setDividerHeight(2);
                lv.setCacheColorHint(0);
                // 设置当列表滚到底部时自动加载更多，不需要用户点击“加载更多”按钮
                lv.setCanLoadMore(true);
                // 设置是否允许刷新
                lv.setCanRefresh(true);
                // 设置是否自动加载更多（当设置为自动时，在列表滚到底部时自动加载数据，当设置为非自动时，
                // 松开按钮就会加载更多，更新headview的文本提示）
                lv.setAutoLoadMore(true);
                // 设置刷新完成时是否把列表移动到第一条
                lv.setMoveToFirstItemAfterRefresh(true);
                // 设置是否在界面到达顶部或者底部时自动刷新界面
                lv.setDoRefreshOnUIChanged(false);

                // 设置下拉刷新监听器
                lv.setOnRefreshListener(new LikeNeteasePull2RefreshListView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {

                        loadData(0);
                    }
                });
                // 设置加载更多监听器
                lv.setOnLoadListener(new LikeNeteasePull2RefreshListView.OnLoadMoreListener() {

                    @Override
                    public void onLoadMore() {
                        loadData(1);
                    }
                });
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row id is used as the index into source; the row's whole map goes
                        // along as the info extra, and its id and title are also sent as strings.
                        Intent it = new Intent(NewsSearch.this, WebPage.class);
                        it.putExtra("id", source.get((int) id).get("id").toString());
                        it.putExtra("info", source.get((int) id));
                        it.putExtra("title", source.get((int) id).get("title").toString());
                        startActivity(it);
                    }
                });
            }
        }
    }

    // pType 0 refreshes from the first page, 1 loads the next page
    public void loadData(final int pType) {
        // Fetches on a new thread and posts a message even for a null list, so _Handler can end
        // the list's loading state; a pType other than 0 or 1 fetches nothing and posts nothing.
        new Thread() {
            @Override
            public void run() {
                ArrayList<HashMap<String, Object>> _List = null;
                switch (pType) {
                    case 0:
                        // Refresh tries page 1 but restores the old index if that fetch fails, so
                        // a later load-more continues where the list left off; at page 3, a failed
                        // refresh leaves pageIndex at 3.
                        int oldIndex = pageIndex;
                        pageIndex = 1;
                        _List = getList();
                        if (_List == null || _List.size() == 0) {
                            pageIndex = oldIndex;
                        }
                        break;
                    case 1:
                        // Asks for the next page and steps back on an empty reply: at page 3 it
                        // requests 4, and if 4 has no rows pageIndex returns to 3, so the next
                        // attempt asks for 4 again.
                        pageIndex++;
                        _List = getList();
                        if (_List == null || _List.size() == 0) {
                            pageIndex--;
                        }
                        break;
                }
                if (pType == 0) {
                    Message _Msg = _Handler.obtainMessage(REFRESH_DATA_FINISH, _List);
                    _Handler.sendMessage(_Msg);

                } else if (pType == 1) {
                    Message _Msg = _Handler.obtainMessage(LOAD_DATA_FINISH, _List);
                    _Handler.sendMessage(_Msg);
                }

            }
        }.start();
    }

}
