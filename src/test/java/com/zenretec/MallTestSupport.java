package com.zenretec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenretec.stub.StubServer;
import com.zenretec.stub.Users;
import com.zenretec.tool.LmqTools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Mall tests: a new logged-in user of the server stand-in, calls that set up its mall state, and list taps. */
final class MallTestSupport {
    private static int count;

    private MallTestSupport() {
    }

    /** Registers a new user and leaves what ksb.Login stores for it (session, name, phone, mall cookie); returns that cookie. */
    static String login() {
        Context ctx = RuntimeEnvironment.getApplication();
        JSONObject u = new JSONObject();
        u.put("username", "mall" + (++count) + "_" + System.nanoTime() % 100000);
        u.put("password", "123456");
        u.put("mobile", "13900000000");
        Users.add(u);
        LmqTools.setSessionToken(ctx, Users.login(u));
        LmqTools.setLogin(ctx, true);
        LmqTools.setLoginUsernameAndPwd(ctx, u.getString("username"), "123456");
        LmqTools.setLoginPhone(ctx, u.getString("mobile"));
        LmqTools.saveCookiePreference(ctx, "appcookie", "ksb=ksbid=" + u.getString("ksbid"));
        return "ksb=ksbid=" + u.getString("ksbid");
    }

    /** POSTs path (relative to the server) with the cookie and returns the parsed answer. */
    static JSONObject call(String path, String cookie) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start() + path).openConnection();
            c.setRequestProperty("Cookie", cookie);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().close();
            try (InputStream in = c.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The quantity of a goods in the user's server cart, 0 if absent. */
    static int inCart(String cookie, int id) {
        Object data = call("exam/myshopcar", cookie).get("data");
        if (!(data instanceof JSONObject)) return 0;
        for (Object o : ((JSONObject) data).getJSONArray("items")) {
            if (((JSONObject) o).getIntValue("id") == id) return ((JSONObject) o).getIntValue("quantity");
        }
        return 0;
    }

    /** Waits until the list shows index (an adapter row, headers not counted) and returns that row. */
    static View row(ListView lv, int index) {
        TestSupport.waitFor(() -> {
            lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            lv.layout(0, 0, 480, 4000);
            return lv.getAdapter() != null && lv.getCount() > index + lv.getHeaderViewsCount()
                    && lv.getChildAt(index + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition()) != null;
        });
        return lv.getChildAt(index + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    /** Taps adapter row index of the list as a finger would. */
    static void tapRow(AdapterView<?> lv, int index) {
        int pos = index + (lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0);
        View v = lv instanceof ListView ? row((ListView) lv, index) : lv.getChildAt(pos);
        lv.performItemClick(v, pos, lv.getAdapter().getItemId(pos));
    }

    /** The next screen the activity started (waiting for it). */
    static Intent next(Activity a) {
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts the activity the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent it) {
        try {
            Class<T> c = (Class<T>) Class.forName(it.getComponent().getClassName());
            return Robolectric.buildActivity(c, it).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The latest shown AlertDialog that is not a progress spinner (waiting for one to show). */
    static AlertDialog alert() {
        AlertDialog[] d = new AlertDialog[1];
        TestSupport.waitFor(() -> {
            for (Dialog x : ShadowDialog.getShownDialogs()) {
                if (x instanceof AlertDialog && !(x instanceof ProgressDialog) && x.isShowing()) d[0] = (AlertDialog) x;
            }
            return d[0] != null;
        });
        return d[0];
    }

    /** Hands the result the started screen gave back to its caller, as Android does on return. */
    static void giveBack(Activity caller, Intent request, Activity callee) {
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }
}
