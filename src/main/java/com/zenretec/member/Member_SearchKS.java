/*
 * Shows a searchable list of exams or exam categories for a chosen year and query type, and hands
 * the picked entry back to the caller as an activity result. onCreate reads typeId, selectedYear,
 * kstype, appid and isexam from the launching Intent. getInitData then picks an endpoint from
 * appid and typeId and starts one of three asynchronous POST requests. Each reply is mapped into
 * ExamGroupsItem rows, stored in source and sourcetemp, and drawn by setListView. A pick either
 * finishes with RESULT_OK or, when isExam is false, opens a nested instance of this activity whose
 * result (request code 1) is passed further up.
 */
package com.zenretec.member;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zenretec.adapter.ExamGroupsItem;
import com.zenretec.adapter.ExamTypeListAdapter;
import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.tool.AsyncHttpClientUtils;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.XmlHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Member_SearchKS extends MyActivity {

	private ListView lv;

	private String typeId = "";// 考试类别：1、成绩查询 2、证书查询
	private String selectedYear = "";
	/**
	 * Sent as catid or id in requests. In a nested instance it holds the id picked in the parent
	 * list. The default is replaced in onCreate by the Intent extra.
	 */
	private String kstype = "0";// 考试分类
	/**
	 * Set by getServicelist and datainfo while parsing, and shown in a Toast when a load yields no
	 * rows. getServicelist writes it on the background thread and onPostExecute reads it.
	 */
	private String errormes = "";
	private String selectedks = "";

	private String appid = "";

	/**
	 * True means a pick finishes with a result; false means a pick opens a child list. getInitData
	 * forces it to true for the first app id it compares.
	 */
	private boolean isExam = false;

	private ExamTypeListAdapter sa;

	private ProgressDialog pdialog;
	/**
	 * Full list from the last load. Null when that load produced no rows.
	 */
	private ArrayList<ExamGroupsItem> source;

	/**
	 * What the ListView currently shows: either the same reference as source or a filtered copy
	 * made by Search. Row clicks index into it, so it must stay the list given to the adapter.
	 */
	private ArrayList<ExamGroupsItem> sourcetemp;

	private Button search_searchbt;

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with data is handled, so backing out of a child screen leaves this one
		// open.
		if (resultCode == RESULT_OK && data != null)
		{
			if (requestCode == 1)// 从Member_SearchKS跳转回来
			{
				// The nested instance's pick is repackaged with this screen's typeId, year and
				// kstype, so the result climbs through both levels. The id and name are also
				// copied under resultid and resultname.
				String ksid = data.getStringExtra("selectedks");
				String ksname = data.getStringExtra("ksname");
				Intent it = new Intent();
				it.putExtra("typeId", typeId);
				it.putExtra("selectedYear", selectedYear);
				it.putExtra("kstype", kstype);
				it.putExtra("selectedks", ksid);

				it.putExtra("resultid", ksid);
				it.putExtra("resultname", ksname);

				it.putExtra("ksname", ksname);
				setResult(RESULT_OK, it);
				finish();

			}
			else if (requestCode == 2)// 从Item_Search跳转回来
			{
				// Item_Search returns the picked id as "ks" and its label as "title", and the same
				// two routes as a row click follow.
				String ks = data.getStringExtra("ks");
				String title = data.getStringExtra("title");

				selectedks = ks;
				if (isExam)
				{
					Intent it = new Intent();
					it.putExtra("typeId", typeId);
					it.putExtra("selectedYear", selectedYear);
					it.putExtra("kstype", kstype);
					it.putExtra("selectedks", selectedks);
					it.putExtra("ksname", title);
					
					it.putExtra("resultid", selectedks);
					it.putExtra("resultname", title);
					
					setResult(RESULT_OK, it);
					finish();
				}
				else
				{
					// Drills down: the picked id becomes the child's kstype, and isexam true makes
					// the child finish on its own pick. Request code 1 routes that result to the
					// branch above.
					Intent it = new Intent(this, Member_SearchKS.class);
					it.putExtra("typeId", typeId);
					it.putExtra("selectedYear", selectedYear);
					it.putExtra("kstype", selectedks);
					it.putExtra("appid", appid);
					it.putExtra("isexam", true);
					startActivityForResult(it, 1);
				}
			}

		}
	}

	@Override
	public void onCreate()
	{
		// requestWindowFeature has to come before setContentView, because Android throws once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchks);

		// Any exception from the extras, init or getInitData is only printed. For example, a
		// missing appid makes equalsIgnoreCase throw and leaves the list empty.
		try
		{
			typeId = getIntent().getStringExtra("typeId");
			selectedYear = getIntent().getStringExtra("selectedYear");
			kstype = getIntent().getStringExtra("kstype");
			appid = getIntent().getStringExtra("appid");
			// When the extra is absent this defaults to true, so a pick finishes the screen.
			isExam = getIntent().getBooleanExtra("isexam", true);

			// init must run first because every load callback ends in setListView, which uses lv.
			init();
			getInitData();
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}

	}

	public void init()
	{
		lv = (ListView) findViewById(R.id.lv);

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Member_SearchKS.this.finish();
			}
		});

		final Button gohome = (Button) findViewById(R.id.gohome);
		gohome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(Member_SearchKS.this, AppHome_New.class);
				// CLEAR_TOP removes the activities above an existing AppHome_New in the back stack
				// instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Member_SearchKS.this.finish();
			}
		});
		// The home button is wired but hidden, so only the back button is reachable.
		gohome.setVisibility(View.GONE);
		LinearLayout searchbarlinear = (LinearLayout) findViewById(R.id.searchbarlinear);
		searchbarlinear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent it = new Intent(Member_SearchKS.this, Item_Search.class);
				// The whole source list, which may be null, goes through the Serializable overload
				// of putExtra.
				it.putExtra("data", source);
				startActivityForResult(it, 2);
			}
		});

	}

	/**
	 * 查询. 根据关键字查询标题所包含的考试
	 * 
	 * @param keystr
	 */

	public void Search(String keystr)
	{
		// With nothing loaded, a search does nothing and the list stays as it is.
		if (source == null || source.size() == 0)
		{
		}
		else
		{
			// An empty key restores the full list by reference. Otherwise the match is a
			// case-sensitive substring test: titles "A1" and "B2" with key "A" keep one row.
			if (keystr.length() == 0)
			{
				sourcetemp = source;
			}
			else
			{
				sourcetemp = new ArrayList<ExamGroupsItem>();
				for (int i = 0; i < source.size(); i++)
				{
					if (source.get(i).getTitle().contains(keystr))
					{
						sourcetemp.add(source.get(i));
					}
				}
			}
			setListView();
		}
	}

	public void setListView()
	{
		// A null or empty list hides the ListView entirely; no empty-state view is shown.
		if (sourcetemp == null || sourcetemp.size() == 0)
		{
			lv.setVisibility(View.GONE);
		}
		else
		{
			lv.setVisibility(View.VISIBLE);
			// A new adapter and click listener are built on every call, so the positions they use
			// always refer to the current sourcetemp.
			sa = new ExamTypeListAdapter(this, sourcetemp);
			lv.setAdapter(sa);
			// Opaque black 1 px dividers. A zero cache hint keeps the row background from flashing
			// while scrolling.
			lv.setDivider(new ColorDrawable(0xff000000));
			lv.setDividerHeight(1);
			lv.setCacheColorHint(0);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3)
				{
					// Marks the tapped row as selected in the adapter before the screen leaves or
					// drills down.
					sa.setSeclection(arg2);
					sa.notifyDataSetChanged();

					selectedks = sourcetemp.get(arg2).getId();

					if (isExam)
					{
						Intent it = new Intent();
						it.putExtra("typeId", typeId);
						it.putExtra("selectedYear", selectedYear);
						it.putExtra("kstype", kstype);
						it.putExtra("selectedks", selectedks);
						it.putExtra("ksname", sourcetemp.get(arg2).getTitle());

						it.putExtra("resultid", selectedks);
						it.putExtra("resultname", sourcetemp.get(arg2).getTitle());

						setResult(RESULT_OK, it);
						finish();
					}
					else
					{
						// Same drill-down as the request code 2 branch of onActivityResult.
						Intent it = new Intent(Member_SearchKS.this,
								Member_SearchKS.class);
						it.putExtra("typeId", typeId);
						it.putExtra("selectedYear", selectedYear);
						it.putExtra("kstype", selectedks);
						it.putExtra("appid", appid);
						it.putExtra("isexam", true);

						startActivityForResult(it, 1);
					}
				}
			});
		}
	}

	public void asyncGetKSlist()
	{
		// onPreExecute shows the spinner and doInBackground calls getServicelist off the UI
		// thread. onPostExecute then stores the rows on the UI thread.
		AsyncTask<Void, Void, ArrayList<ExamGroupsItem>> mytask = new AsyncTask<Void, Void, ArrayList<ExamGroupsItem>>()
		{

			@Override
			protected void onPostExecute(ArrayList<ExamGroupsItem> result)
			{
				if (pdialog != null)
				{
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				// Null or empty turns into source = null plus a Toast of the message
				// getServicelist left in errormes.
				if (result == null || result.size() <= 0)
				{
					source = null;
					Toast.makeText(Member_SearchKS.this, errormes, Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
					source = result;
				}
				// Resetting sourcetemp to the full list drops any earlier filter.
				sourcetemp = source;
				setListView();
			}

			@Override
			protected void onPreExecute()
			{
				showProDialog("");
			}

			@Override
			protected ArrayList<ExamGroupsItem> doInBackground(Void... params)
			{
				ArrayList<ExamGroupsItem> kslist = null;
				kslist = getServicelist();
				return kslist;
			}
		};
		mytask.execute();
	}

	public ArrayList<ExamGroupsItem> getServicelist()
	{
		ArrayList<ExamGroupsItem> list = null;
		// GET URL with appid, kstype as catid, the year and typeid, appended as raw text.
		String url = LmqTools.BaseServerService + "servid=F0000041&appid=" + appid
				+ "&catid=" + kstype + "&year=" + selectedYear + "&typeid="
				+ typeId;
		LogUtils.d(url);
		System.out.println(url);
		try
		{
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();

			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			System.out.println(str);
			// The body is read before the status check. A status other than 200 gives a null list
			// and a fixed failure message.
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200)
			{
				JSONObject jb = new JSONObject(str);
				// ret 0 means success. msg is always copied into errormes, so a nonzero ret yields
				// null with the server's message as the Toast text.
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0)
				{
					// "data" is first checked as text for "null" or "[]" before being parsed as an
					// array. getString throws if the key is absent, which lands in the catch.
					if (jb.getString("data") == null
							|| jb.getString("data").equalsIgnoreCase("null")
							|| jb.getString("data").equalsIgnoreCase("[]"))
					{
						errormes = "没有相关数据";
						list = null;
					}
					else
					{
						JSONArray jarray = jb.getJSONArray("data");
						if (jarray == null && jarray.length() <= 0)
						{
							errormes = "没有相关数据";
							list = null;
						}
						else
						{
							list = new ArrayList<ExamGroupsItem>();
							for (int i = 0; i < jarray.length(); i++)
							{
								JSONObject jb0 = jarray.getJSONObject(i);
								// Each element needs "id" and "title". One missing key throws and
								// discards the whole list through the catch.
								ExamGroupsItem ni = new ExamGroupsItem(jb0.getString("id"),
										"", jb0.getString("title"), "", false, "");
								list.add(ni);
							}
						}
					}
				}
			}
			else
			{
				errormes = "获取考试列表失败！";
				list = null;
			}
		}
		catch (Exception e)
		{
			System.out.println("login error happened  ");
			errormes = "获取考试列表失败！";
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	@Override
	public void showProDialog(final String mes)
	{
		// The ProgressDialog is built and shown on the UI thread, so pdialog is set before any
		// answer arrives.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				pdialog = new ProgressDialog(Member_SearchKS.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}

	public void getInitData()
	{
		String suburl = "";
		// For the first app id, typeId 1 or 3 picks an endpoint. Any other number leaves suburl
		// empty and nothing is loaded. A non-numeric typeId makes Integer.valueOf throw into
		// onCreate's catch.
		if (appid.equalsIgnoreCase("APP_ID_PLACEHOLDER_1"))
		{
			isExam = true;
			if (Integer.valueOf(typeId) == 1)// 成绩查询
			{
				suburl = LmqTools.BM_E21cnServerUrl + "resultslist.ashx?";
			}
			else if (Integer.valueOf(typeId) == 3)// 准考证查询
			{
				suburl = LmqTools.BM_E21cnServerUrl + "admissionlist.ashx?";
			}
		}
		else if (appid.equalsIgnoreCase("APP_ID_PLACEHOLDER_2"))
		{

			// For the second app id, the default endpoint lists top-level categories through
			// getKS_SCPTA. When isExam is true, typeId picks a child endpoint instead: typeId "2"
			// gives certificatelist.aspx?, and an unmatched typeId keeps examinfolist.aspx? but
			// still uses the child request.
			suburl = LmqTools.BM_SCPTASERVER + "examinfolist.aspx?";

			if (isExam)
			{
				if (Integer.valueOf(typeId) == 1)// 成绩查询
				{
					suburl = LmqTools.BM_SCPTASERVER + "resultslist.aspx?";
				}
				else if (Integer.valueOf(typeId) == 2)// 证书查询
				{
					suburl = LmqTools.BM_SCPTASERVER + "certificatelist.aspx?";
				}
				else if (Integer.valueOf(typeId) == 3)// 准考证查询
				{
					suburl = LmqTools.BM_SCPTASERVER + "admissionlist.aspx?";
				}
				getKS_SCPTA_Child(suburl);
				return;
			}
			else
			{
				getKS_SCPTA(suburl);
				return;
			}
		}
		// Reached only for the first app id or an unmatched appid. In the unmatched case suburl is
		// empty and no request is sent.
		if (suburl.length() != 0)
		{
			LogUtils.d(suburl);
			getKS_KSZJ(suburl);
		}

	}

	public void getKS_KSZJ(String suburl)
	{
		showProDialog("");
		// Sign is the first 30 characters of getMD5Str over year plus "8", the same value sent as
		// examtypes. For year "2015" the hashed text is "20158". The same values go both in the
		// query string and in the POST body.
		String md5str = LmqTools
				.getMD5Str(selectedYear + "8").substring(0, 30);
		String s = suburl + "pryear=" + selectedYear + "&examtypes=8&sign=" + md5str;
		LogUtils.d(s);
		RequestParams params = new RequestParams();
		params.add("pryear", selectedYear);
		params.add("examtypes", "8");
		params.add("sign", md5str);

		AsyncHttpClientUtils.getInstance();
		AsyncHttpClientUtils.post(s, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3)
			{
				if (pdialog != null)
				{
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT)
						.show();

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{

				if (pdialog != null)
				{
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				// Decoded with the platform default charset; the other two loaders decode GBK.
				String data = new String(arg2);

				// datainfo also sets errormes, which the Toast below shows when no rows come back.
				ArrayList<ExamGroupsItem> grouplist = datainfo(data);

				if (grouplist == null || grouplist.size() <= 0)
				{
					source = null;
					Toast.makeText(Member_SearchKS.this, errormes, Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
					source = grouplist;
				}

				sourcetemp = source;
				setListView();
			}

		});
	}

	public void getKS_SCPTA(String suburl)
	{
		showProDialog("");

		// The key hashes the fixed Ln value only, so it does not change with the year.
		String md5str = LmqTools.getMD5Str("555").substring(0, 30);
		String s = suburl + "SelYear=" + selectedYear + "&Ln=555&Key=" + md5str;
		LogUtils.d(s);
		RequestParams params = new RequestParams();
		params.add("SelYear", selectedYear);
		params.add("Ln", "555");
		params.add("Key", md5str);

		AsyncHttpClientUtils.getInstance();
		AsyncHttpClientUtils.post(s, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3)
			{
				if (pdialog != null)
				{
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				if (pdialog != null)
				{
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				try
				{
					// GBK is used to decode the XML body; each ExamType element becomes one row
					// through datainfo2.
					String data4 = new String(arg2, "gbk");
					XmlHelper.getInstance().getObject(Object.class, data4, "root");
					List<ExamTypeEntity> list2 = XmlHelper.getInstance().getList(
							ExamTypeEntity.class, data4, "ExamType");

					ArrayList<ExamGroupsItem> grouplist = datainfo2(list2);

					if (grouplist == null || grouplist.size() <= 0)
					{
						source = null;
						Toast.makeText(Member_SearchKS.this, errormes, Toast.LENGTH_SHORT)
								.show();
					}
					else
					{
						source = grouplist;
					}

					sourcetemp = source;
					setListView();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		});
	}

	public void getKS_SCPTA_Child(String suburl)
	{
		showProDialog("");

		// The key hashes kstype followed by the year: kstype "12" and year "2015" give "122015".
		String md5str = LmqTools
				.getMD5Str(kstype + selectedYear).substring(0, 30);
		String s = suburl + "id=" + kstype + "&pryear=" + selectedYear + "&Key="
				+ md5str;
		LogUtils.d(s);
		RequestParams params = new RequestParams();
		params.add("pryear", selectedYear);
		params.add("id", kstype);
		params.add("Key", md5str);

		AsyncHttpClientUtils.getInstance();
		AsyncHttpClientUtils.post(s, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3)
			{
				// The failure Toast appends whatever body the server returned, decoded as GBK.
				try
				{
					// no response body when the request never reached the server
					String data4 = arg2 != null ? new String(arg2, "gbk") : "";
					if (pdialog != null)
					{
						pdialog.cancel();
						pdialog.dismiss();
						pdialog = null;
					}
					Toast.makeText(getApplicationContext(), "请求失败" + data4,
							Toast.LENGTH_SHORT).show();
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				if (pdialog != null)
				{
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				try
				{
					String data4 = new String(arg2, "gbk");

					// typeId 3 parses AdmissPlan elements through datainfo4; every other type
					// parses Exam elements through datainfo5. An empty result shows a fixed
					// no-data Toast rather than errormes.
					if (Integer.valueOf(typeId) == 3)// 准考证信息
					{
						List<Exam_ZKZEntity> list = XmlHelper.getInstance().getList(
								Exam_ZKZEntity.class, data4, "AdmissPlan");

						ArrayList<ExamGroupsItem> grouplist = datainfo4(list);

						if (grouplist == null || grouplist.size() <= 0)
						{
							source = null;
							Toast.makeText(Member_SearchKS.this, "没有数据！",
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							source = grouplist;
						}

						sourcetemp = source;
						setListView();
					}
					else
					{
						List<Exam_KSEntity> list2 = XmlHelper.getInstance().getList(
								Exam_KSEntity.class, data4, "Exam");

						ArrayList<ExamGroupsItem> grouplist = datainfo5(list2);

						if (grouplist == null || grouplist.size() <= 0)
						{
							source = null;
							Toast.makeText(Member_SearchKS.this, "没有数据！",
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							source = grouplist;
						}

						sourcetemp = source;
						setListView();
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Maps parsed XML entities to rows with only id and title filled. A null or empty input
	 * returns null, which every caller treats as no data.
	 */
	public ArrayList<ExamGroupsItem> datainfo2(List<ExamTypeEntity> list)
	{
		if (list != null && list.size() != 0)
		{
			ArrayList<ExamGroupsItem> datas = new ArrayList<ExamGroupsItem>();
			for (int i = 0; i < list.size(); i++)
			{
				ExamGroupsItem ni = new ExamGroupsItem(list.get(i).getExamTypeId(), "",
						list.get(i).getExamTypeName(), "", false, "");
				datas.add(ni);
			}
			return datas;
		}
		else
		{
			return null;
		}

	}

	/**
	 * Same mapping as datainfo2, taking the exam id and name.
	 */
	public ArrayList<ExamGroupsItem> datainfo3(List<ExamEntity> list)
	{
		if (list != null && list.size() != 0)
		{
			ArrayList<ExamGroupsItem> datas = new ArrayList<ExamGroupsItem>();
			for (int i = 0; i < list.size(); i++)
			{
				ExamGroupsItem ni = new ExamGroupsItem(list.get(i).getExamId(), "",
						list.get(i).getExamName(), "", false, "");
				datas.add(ni);
			}
			return datas;
		}
		else
		{
			return null;
		}

	}

	/**
	 * Same mapping for AdmissPlan entries, taking id and name.
	 */
	public ArrayList<ExamGroupsItem> datainfo4(List<Exam_ZKZEntity> list)
	{
		if (list != null && list.size() != 0)
		{
			ArrayList<ExamGroupsItem> datas = new ArrayList<ExamGroupsItem>();
			for (int i = 0; i < list.size(); i++)
			{
				ExamGroupsItem ni = new ExamGroupsItem(list.get(i).getId(), "",
						list.get(i).getName(), "", false, "");
				datas.add(ni);
			}
			return datas;
		}
		else
		{
			return null;
		}

	}

	/**
	 * Same mapping for Exam entries, using getExamId_NP as the row id.
	 */
	public ArrayList<ExamGroupsItem> datainfo5(List<Exam_KSEntity> list)
	{
		if (list != null && list.size() != 0)
		{
			ArrayList<ExamGroupsItem> datas = new ArrayList<ExamGroupsItem>();
			for (int i = 0; i < list.size(); i++)
			{
				ExamGroupsItem ni = new ExamGroupsItem(list.get(i).getExamId_NP(), "",
						list.get(i).getExamName(), "", false, "");
				datas.add(ni);
			}
			return datas;
		}
		else
		{
			return null;
		}

	}

	public ArrayList<ExamGroupsItem> datainfo(String str)
	{
		LogUtils.e(str);
		ArrayList<ExamGroupsItem> list = null;
		try
		{
			JSONObject job = new JSONObject(str);
			// Recognised statuses are "success", "fail" and "no records". Any other value returns
			// null without changing errormes.
			String stus = job.getString("status");
			if (stus.equals("success"))
			{
				JSONArray jr = job.getJSONArray("info");
				if (jr == null || jr.length() <= 0)
				{
					errormes = "没有记录!";
					list = null;
				}
				else
				{
					list = new ArrayList<ExamGroupsItem>();
					for (int i = 0; i < jr.length(); i++)
					{
						JSONObject jb0 = jr.getJSONObject(i);
						// Each element needs "examid" and "examname". One missing key throws, and
						// the catch returns null for the whole reply.
						ExamGroupsItem ni = new ExamGroupsItem(jb0.getString("examid"),
								"", jb0.getString("examname"), "", false, "");
						list.add(ni);
					}
				}
			}
			else if (stus.equals("fail"))
			{
				errormes = job.getString("failinfo");
				list = null;
			}
			else if (stus.equals("no records"))
			{
				errormes = "没有记录";
				list = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			list = null;
		}
		return list;
	}

}
