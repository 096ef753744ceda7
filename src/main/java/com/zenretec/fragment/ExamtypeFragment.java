/*
 * Shows exam types in a three-column grid loaded from the server and lets the user go one level
 * down. source holds the full top-level list and tempsource the list currently shown, with ischild
 * marking the second level. init runs after the activity exists: it makes the title a way back to
 * the top level, then either starts asyncGetTypelist, which runs getNewsTypelist off the UI thread
 * and stores its result in onPostExecute, or redraws the cached list. Tapping an item without
 * children, or any item at the second level, saves its id through LmqTools and opens ChooseService
 * with it as "ksid"; tapping an item with children shows its title and swaps in its child list.
 */
package com.zenretec.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.ExamGroupsItem;
import com.zenretec.adapter.ExamTypeListAdapter;
import com.zenretec.dingzhi.ChooseService;
import com.zenretec.expandablelistview.CustomGridView;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExamtypeFragment extends Fragment {
	/**
	 * The inflated view is kept across onCreateView calls so the grid and its state survive
	 * recreation of the fragment's view.
	 */
	private View mView;
	private CustomGridView gridView1;
	private TextView gridView1Title;
	private ExamTypeListAdapter sa;
	private ProgressDialog pdialog;
	private String errormes = "";
	private ArrayList<ExamGroupsItem> source;
	private ArrayList<ExamGroupsItem> tempsource;
	private boolean ischild = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.examtypelist, null);
		}  
		// A view still attached to its old parent cannot be added to a new one, so it is detached
		// before being returned.
		ViewGroup parent = (ViewGroup) mView.getParent();  
        if (parent != null) {  
            parent.removeView(mView);  
        }  
		gridView1 = (CustomGridView) mView.findViewById(R.id.gridView1);
		gridView1Title = (TextView) mView.findViewById(R.id.gridView1_title);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	public void init() {

		// Tapping the title returns to the top level: it hides itself and redraws source.
		gridView1Title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ischild = false;
				gridView1Title.setVisibility(View.GONE);
				tempsource = source;
				setGridView1Data();
			}
		});
		ischild = false;
		// source is kept in the fragment, so the request runs only until one load succeeds.
		if (source == null) {
			asyncGetTypelist();
		} else {
			setGridView1Data();
		}
	}

	/**
	 * Remember which position is highlighted, separately for the second level and the top level,
	 * so the next tap can restore its color.
	 */
	private int Indexitem_child = 0;
	private int Indexitem1 = 0;

	public void setGridView1Data() {
		// With nothing to show, the grid is hidden and no adapter or click listener is set.
		if (tempsource == null || tempsource.size() == 0) {
			gridView1.setVisibility(View.GONE);
			return;
		}
		sa = new ExamTypeListAdapter(getActivity(), tempsource);
		gridView1.setAdapter(sa);
		gridView1.setNumColumns(3);

		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// At the second level every tap opens ChooseService, even for items that have
				// children of their own.
				if (ischild == true) {
					// The previous highlight goes back to the light blue before the tapped cell
					// turns dark blue.
					View oldChild = gridView1.getChildAt(Indexitem_child);
					if (oldChild != null) {
						oldChild.setBackgroundColor(
								Color.rgb(173, 221, 242));
					}
					if (gridView1.getChildAt(position).getId() == view.getId()) {
						gridView1.getChildAt(position).setBackgroundColor(
								Color.rgb(56, 160, 206));
						Indexitem_child = position;
					}

					LmqTools.setCurrentExamTypeId(getActivity(),
							tempsource.get(position).id);
					Intent it2 = new Intent(getActivity(),
							ChooseService.class);
					it2.putExtra("ksid", tempsource.get(position).id);
					getActivity().startActivity(it2);
				} else {
					gridView1.getChildAt(Indexitem1).setBackgroundColor(
							Color.rgb(173, 221, 242));
					if (gridView1.getChildAt(position).getId() == view.getId()) {
						gridView1.getChildAt(position).setBackgroundColor(
								Color.rgb(56, 160, 206));
						Indexitem1 = position;
					}
					// An empty children string marks a leaf, which opens ChooseService directly.
					if (tempsource.get(position).children.length() == 0) {
						
						LmqTools.setCurrentExamTypeId(getActivity(),
								tempsource.get(position).id);
						Intent it2 = new Intent(getActivity(),
								ChooseService.class);
						it2.putExtra("ksid", tempsource.get(position).id);
						getActivity().startActivity(it2);
					} else {
						gridView1Title.setVisibility(View.VISIBLE);
						gridView1Title.setText(tempsource.get(position)
								.getTitle());
						ischild = true;
						// Switches to the tapped item's children and redraws, so the listener set
						// again in setGridView1Data now runs with ischild true.
						tempsource = tempsource.get(position).getChildrenList();
						setGridView1Data();
					}
				}

			}
		});

	}

	public void asyncGetTypelist() {
		AsyncTask<Void, Void, ArrayList<ExamGroupsItem>> mytask = new AsyncTask<Void, Void, ArrayList<ExamGroupsItem>>() {

			@Override
			protected void onPostExecute(ArrayList<ExamGroupsItem> result) {
				// The dialog is set on the UI thread in showProDialog and is closed here before
				// the result is applied.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// getNewsTypelist returns null on failure and leaves its message in errormes,
				// which is shown here.
				if (result == null || result.size() <= 0) {
					source = null;
					Toast.makeText(getActivity(), errormes, Toast.LENGTH_SHORT)
							.show();
				} else {
					source = result;
				}
				// A null source reaches setGridView1Data, which then hides the grid.
				tempsource = source;
				setGridView1Data();
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<ExamGroupsItem> doInBackground(Void... params) {
				return getNewsTypelist();
			}
		};
		mytask.execute();
	}

	public void showProDialog(final String mes) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is created on the UI thread, so pdialog is set before the load
				// result is handled there.
				pdialog = new ProgressDialog(getActivity());
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}

	public ArrayList<ExamGroupsItem> getNewsTypelist() {
		ArrayList<ExamGroupsItem> list;
		// The query is appended to the base address from LmqTools; the current appid selects the
		// app and servid the service.
		String url = LmqTools.BaseServerService;
		url += "appid=" + LmqTools.getCurrentAppid(getActivity())
				+ "&servid=F0000032";
		System.out.println(url);
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// Stored cookies are copied into the client's cookie store so the request carries the
			// saved session.
			if (KSBApp.cookies != null && KSBApp.cookies.size() > 0) {
				for (int i = 0; i < KSBApp.cookies.size(); i++) {
					httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
				}
			}
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String responseText = EntityUtils.toString(entity);
			System.out.println(responseText);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) { // success
				JSONObject jb;
				jb = new JSONObject(responseText);
				// A ret of 0 means success; msg is kept as errormes whatever ret is.
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					// A data field holding the text null is treated as no data, with its own
					// message.
					if (jb.getString("data") == null
							|| jb.getString("data").equalsIgnoreCase("null")) {
						errormes = "没有相关数据";
						return null;
					}

					JSONArray jarray = jb.getJSONArray("data");
					if (jarray == null && jarray.length() <= 0) {
						return null;
					}

					list = new ArrayList<>();
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jb0 = jarray.getJSONObject(i);
						// children arrives as a raw string; an empty one makes the entry a leaf.
						String childrenstr = jb0.getString("children");
						boolean isleaf = false;
						if (childrenstr.length() == 0)
							isleaf = true;
						// shorttitle is read only for entries that have children; leaves get an
						// empty string instead.
						ExamGroupsItem ni = new ExamGroupsItem(
								jb0.getString("id"), jb0.getString("parentid"),
								jb0.getString("title"),
								isleaf == true ? "" : jb0
										.getString("shorttitle"), isleaf,
								childrenstr);
						list.add(ni);
					}
				} else {
					return null;
				}
			} else {
				errormes = "获取新闻类别失败！";
				return null;
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "获取新闻类别失败！";
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * Turns a children JSON array string into maps, storing appid under "id", name under "title"
	 * and the nested children string under "children"; returns null for null or empty input or a
	 * parse error.
	 */
	public ArrayList<HashMap<String, Object>> getChildrenData(
			String childrenstr) {
		ArrayList<HashMap<String, Object>> list;
		if (childrenstr == null || childrenstr.length() == 0)
			return null;
		try {
			JSONArray jarray = new JSONArray(childrenstr);
			if (jarray == null && jarray.length() <= 0) {
				return null;
			}

			list = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < jarray.length(); i++) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				JSONObject jb0 = jarray.getJSONObject(i);
				data.put("id", jb0.getString("appid"));
				data.put("title", jb0.getString("name"));
				data.put("children", jb0.getString("children"));
				list.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
}
