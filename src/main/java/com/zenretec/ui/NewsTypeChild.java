/*
 * Shows the child categories of one NewsGroupsItem, passed in the Intent as the "info" extra, and
 * lets the user drill further down. onCreate reads the item, init sets the back button and the
 * title, and asyncGetPhoneGroup reads the children in a background task before setListView binds
 * them. Tapping a child that is not a leaf opens another instance of this screen for that child,
 * so each level is its own activity on the back stack.
 */
package com.zenretec.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.NewsGroupsItem;
import com.zenretec.adapter.NewsTypeAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

import java.util.ArrayList;

public class NewsTypeChild extends MyActivity {

    private ArrayList<NewsGroupsItem> source;
    private NewsGroupsItem info;

    private ListView lv;
    private boolean hasNext = false;
    private ProgressDialog pdialog;
    private String errormes = "";
    private int pageIndex = 1;
    private int pageSize = 2000;
    private boolean isquanxuan = false;

    public void onCreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.newstypechild);
        // A missing extra, or one of another type, makes this block throw before loading starts;
        // the catch only prints the error, so the screen stays without a list.
        try {
            Intent it = this.getIntent();
            info = (NewsGroupsItem) it.getSerializableExtra("info");
            lv = (ListView) findViewById(R.id.lv);
            init();
            asyncGetPhoneGroup();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void init() {
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(info.getTitle());
    }

    /**
     * The dialog is built on the UI thread, so pdialog is set before the task can finish.
     */
    public void showProDialog(final String mes) {
        runOnUiThread(new Runnable() {
            public void run() {
                pdialog = new ProgressDialog(NewsTypeChild.this);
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
     * The children come from info itself rather than from a request. The dialog still brackets the
     * task, and an empty result clears the list and toasts errormes.
     */
    public void asyncGetPhoneGroup() {
        AsyncTask<Void, Void, ArrayList<NewsGroupsItem>> mytask = new AsyncTask<Void, Void, ArrayList<NewsGroupsItem>>() {
            @Override
            protected void onPostExecute(ArrayList<NewsGroupsItem> result) {
                if (pdialog != null) {
                    pdialog.cancel();
                    pdialog.dismiss();
                    pdialog = null;
                }
                if (result != null && result.size() > 0) {
                    source = result;
                } else {
                    source = null;
                    Toast.makeText(NewsTypeChild.this, errormes, Toast.LENGTH_SHORT).show();
                }
                setListView();
            }

            protected void onPreExecute() {
                showProDialog("请稍后...");
            }

            @Override
            protected ArrayList<NewsGroupsItem> doInBackground(Void... params) {
                return info.getChildrenList();
            }
        };
        mytask.execute();
    }

    /**
     * Clears the adapter when there are no children and sets the divider in both cases. Clicks
     * index source by position, and tapping a leaf item does nothing.
     */
    public void setListView() {

        if (source != null && source.size() > 0) {
            NewsTypeAdapter sa = new NewsTypeAdapter(this, source);
            lv.setAdapter(sa);
        } else {
            lv.setAdapter(null);

        }
        lv.setDivider(getResources().getDrawable(R.drawable.line2));
        lv.setDividerHeight(1);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                boolean isleaf = source.get(arg2).isLeaf();

                if (!isleaf) {
                    Intent it = new Intent(NewsTypeChild.this, NewsTypeChild.class);
                    it.putExtra("info", source.get(arg2));
                    startActivity(it);

                }

            }
        });

    }

}
