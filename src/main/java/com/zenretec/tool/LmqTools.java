/*
 * Static helpers that keep the app's user, selection, history and cache state under keys in the
 * private "userinfomation" SharedPreferences, through gs, ps, gb and pb. These write with commit
 * and read a missing string as "". Small lists are stored as one separator-joined string through
 * list and putList. Saved lookup results are a JSON array per type, with admission tickets marked
 * in a separate JSON object keyed by result. Every server URL derives from one root read at class
 * load; the other members cover HTTP clients and cookies, push registration, signing for the
 * sign-up server, and date, text and view conversions.
 */
package com.zenretec.tool;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.R;
import com.zenretec.ui.DialogItem;

/**
 * The app's shared helpers: server base URLs, the settings and state kept in the
 * "userinfomation" preferences, local lists, signing and small conversions.
 */
public class LmqTools {

	/**
	 * Read once at class load; every URL below is this root plus a path, so the root must end with
	 * a slash.
	 */
	private static final String S = System.getProperty("ksb.server", "http://127.0.0.1:8765/");
	public static final String Base = S.replaceFirst("^[a-zA-Z]+://", "").replaceFirst("/.*$", "");
	public static final String BaseServer = S + "main/";
	public static final String BaseServerAPI = S + "api/";
	public static final String BAseServerCookieUrl = S + "api/getcookie";
	public static final String BaseServerExamUrl = S + "exam/";
	public static final String BaseServerPeixun = S + "peixun/";
	public static final String BaseServerService = S + "service/api?";
	public static final String BaseServerShoppingUrl = S + "shop/";
	public static final String BAseServiceAccount = S + "account/";
	public static final String BaseUrl = S + "share/";
	public static final String BaseUrlMall = S + "mall/";
	public static final String BaseUrlQun = S + "qun/";
	public static final String BM_E21cnServerUrl = S + "e21cn/";
	public static final String BM_H5Server = S + "h5/";
	public static final String BM_SCPTASERVER = S + "scpta/";
	public static final String BMBaseServerUrl = S + "bm/";
	public static final String NewBMServerApi = S + "newbm/";
	public static final String NewServerApi = S + "newapi/";
	public static final String SCPTAURL = S + "scptasite/";
	public static final String SuggestUrl = S + "api/suggest";
	public static final String MD5_USER = "ksbapp";
	/**
	 * An X.509-encoded RSA public key in base64, read by getBMRSAStr.
	 */
	public static final String bmpublickey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDOCsvBSCxxjskN3ZYnsURyH+KMqHm0/RfxKtrKFgPxUs9gmFqUztRc5rgFAZkltAfgdEMe3VkLM1pU+Ve8JqrLdTXrqJKWZEOTgcY1dldiTCni8oOedklDn8vq93pbEbNeQMm3O8NxDxb9sQkQHM6no9FGUMtjXNQ0XNvoliNSSQIDAQAB";

	/**
	 * For a progress dialog built on a thread of its own after Looper.prepare(): the dismiss is
	 * handled on that thread, so quitting its Looper there lets the thread end with the dialog.
	 */
	public static final DialogInterface.OnDismissListener QUIT_LOOPER_ON_DISMISS = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			Looper.myLooper().quit();
		}
	};

	private static final String FILE = "userinfomation";
	private static final String SEP = "@@";
	
	private static SharedPreferences sp(Context c) {
		return c.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	private static String gs(Context c, String key) {
		// A missing key reads as "", so callers test length() rather than null.
		return sp(c).getString(key, "");
	}

	private static void ps(Context c, String key, String value) {
		// null is stored as ""; commit writes synchronously, so the value is saved before the
		// method returns.
		sp(c).edit().putString(key, value == null ? "" : value).commit();
	}

	private static boolean gb(Context c, String key, boolean def) {
		return sp(c).getBoolean(key, def);
	}

	private static void pb(Context c, String key, boolean value) {
		sp(c).edit().putBoolean(key, value).commit();
	}

	// ---- lists kept as one string, items joined by sep ----
	private static List<String> list(Context c, String key, String sep) {
		ArrayList<String> l = new ArrayList<String>();
		// Pattern.quote makes separators such as "@@" match literally, and empty pieces are
		// dropped, so an unset key or a stored "" gives an empty list rather than [""].
		for (String s : gs(c, key).split(Pattern.quote(sep))) {
			if (s.length() > 0) l.add(s);
		}
		return l;
	}

	private static void putList(Context c, String key, List<String> l, String sep) {
		StringBuilder b = new StringBuilder();
		for (String s : l) {
			// A separator goes only between items: ["a", "b"] with "@@" becomes "a@@b".
			if (b.length() > 0) b.append(sep);
			b.append(s);
		}
		ps(c, key, b.toString());
	}

	private static void addTo(Context c, String key, String item, String sep) {
		List<String> l = list(c, key, sep);
		// An item already in the list is not added again, and the order of existing items is kept.
		if (!l.contains(item)) {
			l.add(item);
			putList(c, key, l, sep);
		}
	}

	private static void removeFrom(Context c, String key, String item, String sep) {
		List<String> l = list(c, key, sep);
		// Only the first equal item is removed, and nothing is written when there is none.
		if (l.remove(item)) putList(c, key, l, sep);
	}

	// ---- HTTP / cookies ----
	public static DefaultHttpClient getHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		// 15 s to connect and 30 s of socket timeout; each call makes a new client, so no cookies
		// carry over between calls.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		return client;
	}

	public static boolean isCookId(Context context) {
		return getCookiePreference(context).length() > 0;
	}

	/**
	 * A blocking network call that must run off the main thread. It returns the data field of a
	 * reply with ret 0, or "" on a non-200 status, another ret or any error.
	 */
	public static String getCookie_Request(Context context) {
		try {
			HttpGet get = new HttpGet(BAseServerCookieUrl + "?session=" + getSessionToken(context));
			HttpResponse response = getHttpClient().execute(get);
			String str = EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject jb = new JSONObject(str);
				if (jb.getInt("ret") == 0) return jb.getString("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void saveCookiePreference(Context context, String key, String value) {
		ps(context, key, value);
	}

	public static String getCookiePreference(Context context) {
		return gs(context, "appcookie");
	}

	/**
	 * Joins the cookies as one header value, e.g. "a=1; b=2".
	 */
	private static String cookieString(DefaultHttpClient client) {
		StringBuilder b = new StringBuilder();
		for (Cookie c : client.getCookieStore().getCookies()) {
			if (b.length() > 0) b.append("; ");
			b.append(c.getName()).append("=").append(c.getValue());
		}
		return b.toString();
	}

	public static void getAndCookie(DefaultHttpClient client, Context context) {
		// The saved string is replaced only when the client holds cookies, while getAndCookie_BM
		// writes even an empty string.
		KSBApp.cookies = client.getCookieStore().getCookies();
		String cookie = cookieString(client);
		if (cookie.length() > 0) ps(context, "appcookie", cookie);
	}

	public static void getAndCookie_BM(DefaultHttpClient client, Context context) {
		ps(context, "bmcookie", cookieString(client));
	}

	public static String getCookiePreference_BM(Context context) {
		return gs(context, "bmcookie");
	}

	public static boolean hasNetWork(Context context) {
		// No connectivity service and no active network both count as offline.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// ---- session / profile ----
	public static String getSessionToken(Context c) { return gs(c, "session"); }
	public static void setSessionToken(Context c, String v) { ps(c, "session", v); }
	/**
	 * Logged in only when the flag is set and a session token is stored.
	 */
	public static boolean getLoginState(Context c) { return gb(c, "islogin", false) && getSessionToken(c).length() > 0; }
	public static void setLogin(Context c, boolean v) { pb(c, "islogin", v); }
	public static String getLoginUserName(Context c) { return gs(c, "username"); }

	public static String getLoginUserPwd(Context c, String username) {
		return gs(c, "pwd_" + username);
	}

	public static void setLoginUsernameAndPwd(Context c, String username, String pwd) {
		// The password is stored under "pwd_" + username, so each user name keeps its own entry.
		sp(c).edit().putString("username", username).putString("pwd_" + username, pwd == null ? "" : pwd).commit();
	}

	public static boolean getRemPwd(Context c) { return gb(c, "rempwd", false); }
	public static void setRemPwd(Context c, boolean v) { pb(c, "rempwd", v); }
	public static boolean getAutoLogin(Context c) { return gb(c, "autologin", false); }
	public static void setAutoLogin(Context c, boolean v) { pb(c, "autologin", v); }
	public static String getLoginNickName(Context c) { return gs(c, "nickname"); }
	public static void setLoginNickName(Context c, String v) { ps(c, "nickname", v); }
	public static String getLoginCardId(Context c) { return gs(c, "cardid"); }
	public static void setLoginCardId(Context c, String v) { ps(c, "cardid", v); }
	public static String getLoginPhone(Context c) { return gs(c, "phone"); }
	public static void setLoginPhone(Context c, String v) { ps(c, "phone", v); }
	public static void setLoginUserPhone(Context c, String v) { ps(c, "phone", v); }
	public static String getLoginHeadIcon(Context c) { return gs(c, "avatar"); }
	public static void setLoginHeadIcon(Context c, String v) { ps(c, "avatar", v); }
	public static String getLoginUId(Context c) { return gs(c, "uid"); }
	public static void setLoginUId(Context c, String v) { ps(c, "uid", v); }
	public static void setLoginId(Context c, String v) { ps(c, "mid", v); }
	public static void setKsbId(Context c, String v) { ps(c, "ksbid", v); }
	public static void setLoginSa(Context c, String v) { ps(c, "saltkey", v); }
	public static String getLoginGid(Context c) { return gs(c, "gid"); }
	public static void setLoginGid(Context c, String v) { ps(c, "gid", v); }
	public static boolean getLoginType(Context c) { return gb(c, "logintype", false); }
	public static void setAccountState(Context c, boolean v) { pb(c, "reg", v); }
	public static void setRealName(Context c, String v) { ps(c, "realname", v); }
	public static void setRealIdcard(Context c, String v) { ps(c, "realidcard", v); }
	public static boolean getIsBind(Context c) { return gb(c, "isbind", false); }
	public static String getBindPhone(Context c) { return gs(c, "bindphone"); }

	public static void setIsBind(Context c, String phone, boolean isbind) {
		// Both values are written in one commit.
		sp(c).edit().putString("bindphone", phone == null ? "" : phone).putBoolean("isbind", isbind).commit();
	}

	/**
	 * Device numbers are kept per app id, so changing the current app changes which number is
	 * read.
	 */
	public static String getDevno(Context c) { return gs(c, "devno_" + getCurrentAppid(c)); }

	public static void setCurrnetDeviceId(Context c, String devno, String appid) {
		ps(c, "devno_" + appid, devno);
	}

	// ---- current app / selections ----
	public static String getCurrentAppid(Context c) { return gs(c, "appid"); }
	public static String getCurrentAppName(Context c) { return gs(c, "appname"); }
	public static String getCurrentAppIcon(Context c) { return gs(c, "appicon"); }
	public static String getCurrentCity(Context c) { return gs(c, "appcity"); }

	public static void setCurrentAppId(Context c, String appid, String name, String icon, String city) {
		sp(c).edit().putString("appid", appid).putString("appname", name).putString("appicon", icon)
				.putString("appcity", city).commit();
	}

	public static void setCurrentSellectedAppId(Context c, String appid, String name, String icon, String city) {
		// The selected app uses its own "sel" keys, so setting it leaves the current app
		// unchanged.
		sp(c).edit().putString("selappid", appid).putString("selappname", name).putString("selappicon", icon)
				.putString("selappcity", city).commit();
	}

	public static String getCurrentSellectedAppName(Context c) { return gs(c, "selappname"); }
	public static String getCurrentSellectedAppIcon(Context c) { return gs(c, "selappicon"); }
	public static String getCurrentSelectedAppid(Context c) { return gs(c, "selappid"); }
	public static void setCurrentNewsTypeId(Context c, String v) { ps(c, "newstypeid", v); }
	public static String getCurrentNewsTypeId(Context c) { return gs(c, "newstypeid"); }
	public static void setCurrentExamTypeId(Context c, String v) { ps(c, "examtypeid", v); }
	public static String getHuanZhuIds(Context c) { return getGuanZhu(c); }
	public static void setLastLoadCity(Context c, String v) { ps(c, "lastcity", v); }
	public static String getLastLoadCity(Context c) { return gs(c, "lastcity"); }

	public static void setLastLoadProvinceAndCity(Context c, String province, String city) {
		// lastcity is the same key that setLastLoadCity writes and isLocationChange reads.
		sp(c).edit().putString("lastprovince", province).putString("lastcity", city).commit();
	}

	public static String getLastProvince(Context c) { return gs(c, "lastprovince"); }
	public static void saveLocationCity(Context c, String v) { ps(c, "locationcity", v); }

	/** The located city differs from the city the home page shows. */
	public static boolean isLocationChange(Context c, String city) {
		// A null city counts as no change, and a stored "" differs from any non-empty city, so the
		// first city located counts as a change.
		return city != null && !getLastLoadCity(c).equals(city);
	}

	// ---- query history ----
	private static String zsKey(int type) { return "zhengshu_" + type; }

	/**
	 * One JSON object of the five fields, used both to store a record and to match it.
	 */
	private static String record(String result, String picpath, String name, String examid, String appid) {
		JSONObject o = new JSONObject();
		try {
			o.put("result", result);
			o.put("picpath", picpath);
			o.put("name", name);
			o.put("examid", examid);
			o.put("appid", appid);
		} catch (Exception e) {
		}
		return o.toString();
	}

	/**
	 * Newest first: addRecord appends, so the array is walked from its end. Missing fields read as
	 * "", and each map also carries type. A parse error returns the maps read so far.
	 */
	private static ArrayList<HashMap<String, Object>> records(Context c, String key, int type) {
		ArrayList<HashMap<String, Object>> l = new ArrayList<HashMap<String, Object>>();
		try {
			org.json.JSONArray a = new org.json.JSONArray(sp(c).getString(key, "[]"));
			for (int i = a.length() - 1; i >= 0; i--) {
				JSONObject o = a.getJSONObject(i);
				HashMap<String, Object> m = new HashMap<String, Object>();
				m.put("result", o.optString("result"));
				m.put("picpath", o.optString("picpath"));
				m.put("name", o.optString("name"));
				m.put("examid", o.optString("examid"));
				m.put("appid", o.optString("appid"));
				m.put("type", type);
				l.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * Two records are equal when all five fields match as strings.
	 */
	private static boolean same(JSONObject a, JSONObject b) {
		for (String k : new String[] { "result", "picpath", "name", "examid", "appid" }) {
			if (!a.optString(k).equals(b.optString(k))) return false;
		}
		return true;
	}

	private static void addRecord(Context c, String key, String rec) {
		try {
			org.json.JSONArray a = new org.json.JSONArray(sp(c).getString(key, "[]"));
			org.json.JSONArray b = new org.json.JSONArray();
			for (int i = 0; i < a.length(); i++) {
				// An equal record is dropped and the new one appended, so saving it again moves it
				// to the newest place.
				if (!same(a.getJSONObject(i), new JSONObject(rec))) b.put(a.getJSONObject(i));
			}
			b.put(new JSONObject(rec));
			ps(c, key, b.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void removeRecord(Context c, String key, String rec) {
		try {
			org.json.JSONArray a = new org.json.JSONArray(sp(c).getString(key, "[]"));
			org.json.JSONArray b = new org.json.JSONArray();
			for (int i = 0; i < a.length(); i++) {
				// Every record equal in all five fields is removed.
				if (!same(a.getJSONObject(i), new JSONObject(rec))) b.put(a.getJSONObject(i));
			}
			ps(c, key, b.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * type picks the list, e.g. type 3 uses the key zhengshu_3.
	 */
	public static void addZhengShu(Context c, String result, String picpath, String name, int type, String examid, String appid) {
		addRecord(c, zsKey(type), record(result, picpath, name, examid, appid));
	}

	public static ArrayList<HashMap<String, Object>> getZhengShuList(Context c, int type) {
		return records(c, zsKey(type), type);
	}

	public static void removeZhengShu(Context c, String result, String picpath, String name, int type, String examid, String appid) {
		removeRecord(c, zsKey(type), record(result, picpath, name, examid, appid));
	}

	/** Marks a saved lookup result (added with addZhengShu just before) as an admission ticket. */
	public static void addZKZ(Context c, String result, String kind) {
		try {
			JSONObject o = new JSONObject(sp(c).getString("bmzkz", "{}"));
			// The key is the result string itself, so two saved records with the same result share
			// one mark.
			o.put(result, kind);
			ps(c, "bmzkz", o.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<HashMap<String, Object>> getBMZKZList(Context c, int type) {
		ArrayList<HashMap<String, Object>> l = new ArrayList<HashMap<String, Object>>();
		try {
			JSONObject o = new JSONObject(sp(c).getString("bmzkz", "{}"));
			for (HashMap<String, Object> m : getZhengShuList(c, type)) {
				// Keeps the newest-first order of getZhengShuList and leaves out records whose
				// result has no mark.
				if (o.has(m.get("result").toString())) l.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}

	public static int getBMZKZCount(Context c) {
		// Tickets are counted among type 3 records only.
		return getBMZKZList(c, 3).size();
	}

	public static void removeBMZKZ(Context c, String result, String picpath, String name, int type, String examid, String appid) {
		try {
			JSONObject o = new JSONObject(sp(c).getString("bmzkz", "{}"));
			// Only the mark keyed by result is removed; the record stays in the type's history
			// list.
			o.remove(result);
			ps(c, "bmzkz", o.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setLastSearchIdcard(Context c, String v) { ps(c, "lastsearchidcard", v); }
	public static void setLastSearchName(Context c, String v) { ps(c, "lastsearchname", v); }

	// ---- caches ----
	public static void saveLocalNewsData(Context c, String v) { ps(c, "localnews", v); }
	public static String getLocalNewsData(Context c) { return gs(c, "localnews"); }
	public static void saveLocalShoppingData(Context c, String v) { ps(c, "localshopping", v); }
	public static void saveLocalAdData(Context c, String v, int kind) { ps(c, "localad_" + kind, v); }
	public static String getLocalAdData(Context c, int kind) { return gs(c, "localad_" + kind); }

	public static void saveHistory(Context c, String key, String keyword) {
		List<String> l = list(c, key, SEP);
		// An existing keyword moves to the front instead of appearing twice.
		l.remove(keyword);
		l.add(0, keyword);
		putList(c, key, l, SEP);
	}

	public static List<String> getHistoryArray(Context c, String key) {
		return list(c, key, SEP);
	}

	public static void clearHistory(Context c, String key) { ps(c, key, ""); }

	/** Entries "name#appid" joined by "@", the latest first. */
	public static void addHistoryWebSite(Context c, String name, String appid) {
		String item = name + "#" + appid;
		List<String> l = list(c, "historywebsite", "@");
		l.remove(item);
		l.add(0, item);
		putList(c, "historywebsite", l, "@");
	}

	public static String getHistoryWebSite(Context c) { return gs(c, "historywebsite"); }
	public static void saveNewBMData(Context c, String v) { ps(c, "newbmdata", v); }
	public static String getNewBMData(Context c) { return gs(c, "newbmdata"); }
	public static void setNetVersion(Context c, String v) { ps(c, "netversion", v); }
	public static void setUpdateNotice(Context c, boolean v) { pb(c, "updatenotice", v); }
	/**
	 * Defaults to true when never set.
	 */
	public static boolean getUpdateNotice(Context c) { return gb(c, "updatenotice", true); }
	public static void setLastMessageTime(Context c, String v) { ps(c, "lastmessagetime", v); }

	// ---- push / settings ----
	public static void setJPushTSId(Context c, String v) { ps(c, "jpushid", v); }
	public static String getJPUshTSId(Context c) { return gs(c, "jpushid"); }

	/** Binds this device's push id to the user's session and city on the server. */
	public static void asyncLoginJPush(final Context context) {
		registerPush(context, getSessionToken(context));
	}

	/** Binds the push id to no session, so pushes for the user stop reaching this device. */
	public static void asyncExitJPush(final Context context) {
		registerPush(context, "");
	}

	private static void registerPush(final Context context, String session) {
		final String appid = getCurrentAppid(context);
		final String url;
		try {
			// devno and tsid come from values saved earlier, and the city is URL-encoded; if the
			// encoding fails, nothing is sent.
			url = BaseServerAPI + "registerpush?devno=" + getDevno(context) + "&session=" + session + "&appid=" + appid
					+ "&tsid=" + getJPUshTSId(context) + "&area=" + java.net.URLEncoder.encode(getLastLoadCity(context), "UTF-8");
		} catch (Exception e) {
			return;
		}
		// Runs on a new thread because execute blocks; a reply with ret 0 and a data object saves
		// its devno for the app id read before the thread started.
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpResponse response = getHttpClient().execute(new HttpPost(url));
					String str = EntityUtils.toString(response.getEntity());
					if (response.getStatusLine().getStatusCode() == 200) {
						JSONObject jb = new JSONObject(str);
						if (jb.getInt("ret") == 0 && jb.optJSONObject("data") != null) {
							setCurrnetDeviceId(context, jb.getJSONObject("data").getString("devno"), appid);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Push, sound and vibration all default to on.
	 */
	public static boolean getEnablePush(Context c) { return gb(c, "enablepush", true); }
	public static void setEnablePush(Context c, boolean v) { pb(c, "enablepush", v); }
	public static boolean getEnablePush_Voice(Context c) { return gb(c, "enablepush_voice", true); }
	public static void setEnablePush_Voice(Context c, boolean v) { pb(c, "enablepush_voice", v); }
	public static boolean getEnablePush_Virate(Context c) { return gb(c, "enablepush_virate", true); }
	public static void setEnablePush_Virate(Context c, boolean v) { pb(c, "enablepush_virate", v); }

	// ---- subscriptions / follows ----
	public static String getDingYueListStr(Context c, String appid) { return gs(c, "dingyue_" + appid); }

	public static void saveDingYue(Context c, List<String> items, String appid) {
		putList(c, "dingyue_" + appid, items, SEP);
	}

	public static void removeDingYueListStr(Context c, String appid) { ps(c, "dingyue_" + appid, ""); }

	/**
	 * The list is written back whether or not anything was removed; the return value says whether
	 * info was in it.
	 */
	public static boolean cancelDingYue(Context c, String info, String appid) {
		List<String> l = list(c, "dingyue_" + appid, SEP);
		boolean r = l.remove(info);
		putList(c, "dingyue_" + appid, l, SEP);
		return r;
	}

	/** App records "icon,appid,name" joined by "@@". */
	public static void addDingYueApp(Context c, String name, String appid, String icon) {
		// Removal must pass the same three values, since the whole joined string is matched.
		addTo(c, "dingyueapp", icon + "," + appid + "," + name, SEP);
	}

	public static void removeDingYueApp(Context c, String name, String appid, String icon) {
		removeFrom(c, "dingyueapp", icon + "," + appid + "," + name, SEP);
	}

	public static String getDingYueApp(Context c) { return gs(c, "dingyueapp"); }

	public static void addDingZhiApp(Context c, String name, String appid, String icon) {
		addTo(c, "dingzhiapp", icon + "," + appid + "," + name, SEP);
	}

	public static void removeDingZhiApp(Context c, String name, String appid, String icon) {
		removeFrom(c, "dingzhiapp", icon + "," + appid + "," + name, SEP);
	}

	public static String getDingZhiApp(Context c) { return gs(c, "dingzhiapp"); }
	public static void setDingZhiData(Context c, boolean has, String appid) { pb(c, "dingzhidata_" + appid, has); }
	public static boolean getDingZhiData(Context c, String appid) { return gb(c, "dingzhidata_" + appid, false); }

	/** Followed news category ids, comma-joined as the news lists send them in typeid. */
	public static void addGuanZhu(Context c, String id) { addTo(c, "guanzhu", id, ","); }
	public static void removeGuanZhu(Context c, String id) { removeFrom(c, "guanzhu", id, ","); }
	/**
	 * Matching is on whole items, so id "1" is not found in "11,12".
	 */
	public static boolean hasGuanZhu(Context c, String id) { return list(c, "guanzhu", ",").contains(id); }
	public static String getGuanZhu(Context c) { return gs(c, "guanzhu"); }
	public static void addKsrc_gz(Context c, String id) { addTo(c, "ksrcgz", id, ","); }
	public static void removeKsrc_gz(Context c, String id) { removeFrom(c, "ksrcgz", id, ","); }
	public static boolean hasKsrc_gz(Context c, String id) { return list(c, "ksrcgz", ",").contains(id); }

	/** Keeps the user id that followed the exam, "" once unfollowed. */
	public static void setNewsGzSussessAndId(Context c, String uid, String examarea) {
		// The uid itself is the value, so a non-empty read means the exam is followed.
		ps(c, "newsgz_" + uid + "_" + examarea, uid);
	}

	public static String getNewsGzSussessAndId(Context c, String uid, String examarea) {
		return gs(c, "newsgz_" + uid + "_" + examarea);
	}

	public static void setNewsQXGzSussessAndId(Context c, String uid, String examid) {
		// Uses the same key form as setNewsGzSussessAndId, so writing "" makes
		// getNewsGzSussessAndId return "" for that key.
		ps(c, "newsgz_" + uid + "_" + examid, "");
	}

	// ---- addresses ----
	public static void setDefaultAddress(Context c, String json) { ps(c, "defaultaddress", json); }

	public static void setDefaultAddress_Default(Context c, HashMap<String, Object> row) {
		// The map is turned into a JSON object; null clears the choice.
		ps(c, "defaultaddress_default", row == null ? "" : new JSONObject(row).toString());
	}

	/**
	 * The address chosen as default, read afresh from the user's saved addresses when it is among
	 * them (it may have been edited since), else the first of those addresses, else null.
	 */
	public static HashMap<String, Object> getUserDefaultAddress(Context c) {
		try {
			JSONObject o;
			// An unset list reads as an empty array.
			org.json.JSONArray saved = new org.json.JSONArray(gs(c, "defaultaddress").length() > 0 ? gs(c, "defaultaddress") : "[]");
			if (gs(c, "defaultaddress_default").length() > 0) {
				o = new JSONObject(gs(c, "defaultaddress_default"));
				for (int i = 0; i < saved.length(); i++) {
					// Ids are compared as strings and the last match wins; with no match, the
					// stored copy is used.
					if (saved.getJSONObject(i).optString("id").equals(o.optString("id"))) o = saved.getJSONObject(i);
				}
			} else if (saved.length() > 0) {
				o = saved.getJSONObject(0);
			} else {
				return null;
			}
			HashMap<String, Object> m = new HashMap<String, Object>();
			java.util.Iterator<String> it = o.keys();
			while (it.hasNext()) {
				String k = it.next();
				// Values keep their JSON types, so id may be a number or a string;
				// isDefaultAddress therefore compares them through String.valueOf.
				m.put(k, o.get(k));
			}
			return m;
		} catch (Exception e) {
			// Any parse error gives null, the same as having no address.
			return null;
		}
	}

	public static boolean isDefaultAddress(Context c, HashMap<String, Object> row) {
		HashMap<String, Object> d = getUserDefaultAddress(c);
		return d != null && row != null && String.valueOf(d.get("id")).equals(String.valueOf(row.get("id")));
	}

	/** Local addresses "id##name##..." joined by "@@". */
	public static void addAddress(Context c, String address, String id) {
		// An older entry with the same id is removed first, so editing replaces it, and the new
		// entry goes to the end.
		removeAddress(c, id);
		addTo(c, "addresslist", address, SEP);
	}

	public static void removeAddress(Context c, String id) {
		List<String> l = list(c, "addresslist", SEP);
		for (int i = l.size() - 1; i >= 0; i--) {
			// The id is the text before the first "##".
			if (l.get(i).split("##")[0].equals(id)) l.remove(i);
		}
		putList(c, "addresslist", l, SEP);
	}

	// ---- BM / crypto ----
	public static String getBM_Accid(Context c) { return gs(c, "bm_accid"); }

	public static void saveBMInfo(Context c, String accid, String sfzh, String email) {
		sp(c).edit().putString("bm_accid", accid).putString("bm_sfzh", sfzh).putString("bm_email", email).commit();
	}

	public static void saveBMAccount(Context c, String phone, String pwd) {
		sp(c).edit().putString("bm_phone", phone).putString("bm_pwd", pwd).commit();
	}

	public static boolean checkBMLogin(Context c) { return getBM_Accid(c).length() > 0; }

	/**
	 * Encrypts {"timeStamp", "cardId"} with the RSA public key using PKCS#1 v1.5 padding. It
	 * returns a ready query string, "?param=" with the URL-encoded base64 cipher text, then
	 * "&test=" and test; any failure returns "".
	 */
	public static String getBMRSAStr(Context c, String idcard, int test) {
		try {
			JSONObject o = new JSONObject();
			// Unix seconds, truncated: 12345678 ms gives "12345".
			o.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
			o.put("cardId", idcard);
			String text = o.toString();
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(bmpublickey, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			String enc = Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
			return "?param=" + java.net.URLEncoder.encode(enc, "UTF-8") + "&test=" + test;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The "hash" sent with u=MD5_USER: MD5 of the user followed by the signed values. */
	public static String getBMMd5Str(String s) {
		return getMD5Str(MD5_USER + s);
	}

	public static String getZKZDesPassword() {
		return "ksbzkz01";
	}

	public static String getMD5Str(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest(s.getBytes("UTF-8"));
			StringBuilder b = new StringBuilder();
			// Two lower-case hex digits per byte give 32 characters; any failure returns "".
			for (byte x : d) b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			return "";
		}
	}

	// ---- utilities ----
	public static boolean isPhone(String s) {
		// Eleven digits, starting with 1 and with a second digit from 3 to 9.
		return s != null && Pattern.matches("^1[3-9]\\d{9}$", s);
	}

	public static boolean isIdCard(String s) {
		// 15 digits, or 17 digits followed by a digit or x/X; the check digit is not verified.
		return s != null && Pattern.matches("^(\\d{15}|\\d{17}[\\dxX])$", s);
	}

	public static boolean hasHanZi(String s) {
		// True when any character falls in the CJK range U+4E00 to U+9FA5.
		return s != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(s).find();
	}

	public static String tranChinese(String s) {
		try {
			// URLEncoder writes a space as "+" and a literal "+" as "%2B", so replacing "+" with
			// "%20" changes only spaces.
			return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			return s;
		}
	}

	public static String tranMoney(String s) {
		try {
			// Two decimals, e.g. "3.5" gives "3.50"; text that is not a number is returned
			// unchanged.
			return String.format("%.2f", Double.parseDouble(s));
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * The patterns are tried in this order and the first that parses wins. A value with date and
	 * minutes but no seconds fails the first and matches the second, and a date alone matches the
	 * third.
	 */
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };

	public static Date convertToDate(String s) {
		if (s == null) return null;
		// A T between date and time becomes a space so the patterns can match.
		s = s.trim().replace('T', ' ');
		for (String f : DATE_FORMATS) {
			try {
				return new SimpleDateFormat(f).parse(s);
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static String convertToDate2(String s) {
		Date d = convertToDate(s);
		return d == null ? s : new SimpleDateFormat("yyyy.MM.dd").format(d);
	}

	public static String convert2(String s) {
		Date d = convertToDate(s);
		return d == null ? s : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}

	public static String getTimeFromNow(String s) {
		Date d = convertToDate(s);
		if (d == null) return s;
		// Whole minutes since the time, truncated, e.g. 150 minutes gives 2 hours. Under 30 days
		// reads as days and beyond that as the date; a future time gives a negative m, which reads
		// as the first case.
		long m = (System.currentTimeMillis() - d.getTime()) / 60000;
		if (m < 1) return "刚刚";
		if (m < 60) return m + "分钟前";
		if (m < 24 * 60) return (m / 60) + "小时前";
		if (m < 30 * 24 * 60) return (m / (24 * 60)) + "天前";
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	public static String getUrlValueByName(String url, String name) {
		if (url == null) return "";
		int q = url.indexOf('?');
		// Without "?", the whole string is read as the query. The value is returned without URL
		// decoding, and a missing name gives "".
		String query = q >= 0 ? url.substring(q + 1) : url;
		for (String p : query.split("&")) {
			int e = p.indexOf('=');
			if (e > 0 && p.substring(0, e).equals(name)) return p.substring(e + 1);
		}
		return "";
	}

	public static int dip2px(Context c, int dp) {
		// Rounded to nearest: 3 dp at density 1.5 is 4.5 + 0.5, giving 5.
		return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) return null;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// The square's side is the shorter edge, and src is the centered square of that size, e.g.
		// a 100x60 bitmap takes x from 20 to 80.
		int r = Math.min(w, h);
		Bitmap out = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawOval(new RectF(0, 0, r, r), paint);
		// SRC_IN keeps the bitmap's pixels only where the oval was drawn, leaving the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect((w - r) / 2, (h - r) / 2, (w + r) / 2, (h + r) / 2);
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, r, r), paint);
		return out;
	}

	public static Dialog createCustomDialog(Context context, ArrayList<DialogItem> items, int style) {
		final Dialog dialog = new Dialog(context, style);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (final DialogItem item : items) {
			// Each item supplies its own layout, which must contain R.id.popup_text; clicking the
			// row runs the item and then dismisses the dialog.
			View row = inflater.inflate(item.getViewId(), layout, false);
			TextView text = (TextView) row.findViewById(R.id.popup_text);
			text.setText(item.getmText());
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					item.onClick();
					dialog.dismiss();
				}
			});
			layout.addView(row);
		}
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		if (window != null) {
			// A full-width sheet at the bottom of the screen; the dialog is already showing when
			// it is returned.
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) return;
		int total = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) is UNSPECIFIED in both directions, so each row reports its natural
			// height.
			item.measure(0, 0);
			total += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers go only between rows: 3 rows of 40 px with 1 px dividers give 122.
		params.height = total + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	private static long lastClick, lastClick2;

	/**
	 * True when called within 500 ms of the previous call. Every call resets the clock, fast or
	 * not, and isFastClick2 keeps a separate clock, so the two never block each other.
	 */
	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClick < 500;
		lastClick = now;
		return fast;
	}

	public static synchronized boolean isFastClick2() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClick2 < 500;
		lastClick2 = now;
		return fast;
	}
}
