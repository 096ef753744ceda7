package com.zenretec.member;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zenretec.adapter.KdmapListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Picks a place for an address: looks the keyword up on the map server (ksb/api/map2), lists the
 * places found (Name, Addr) and returns the chosen one to its caller under "place".
 */
public class AddPlace_Map extends MyActivity {
	private ListView lv;
	private ArrayList<HashMap<String, Object>> places;

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addplace_map);
		final EditText keyword = (EditText) findViewById(R.id.keyword);
		lv = (ListView) findViewById(R.id.list);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button search = (Button) findViewById(R.id.searchbt);
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search(keyword.getText().toString().trim());
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent();
				it.putExtra("place", places.get(position));
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}

	private void search(final String key) {
		new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				try {
					HttpPost post = new HttpPost(LmqTools.BaseUrlMall + "ksb/api/map2?key=" + URLEncoder.encode(key, "utf-8"));
					HttpResponse response = LmqTools.getHttpClient().execute(post);
					JSONArray arr = new JSONArray(EntityUtils.toString(response.getEntity()));
					ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < arr.length(); i++) {
						HashMap<String, Object> place = new HashMap<String, Object>();
						place.put("Name", arr.getJSONObject(i).getString("Name"));
						place.put("Addr", arr.getJSONObject(i).getString("Addr"));
						list.add(place);
					}
					return list;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (result == null || result.size() == 0) {
					Toast.makeText(mContext, "没有找到相关地点", Toast.LENGTH_SHORT).show();
					return;
				}
				places = result;
				lv.setAdapter(new KdmapListAdapter(mContext, places));
			}
		}.execute();
	}
}
