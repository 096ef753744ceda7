package com.zenretec;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.zenretec.stub.Users;
import com.zenretec.tool.LmqTools;

import org.robolectric.RuntimeEnvironment;

/** Shared by the subscription tests: a logged-in user of the server stand-in, and taps on list rows. */
final class SubsTestSupport {
    private SubsTestSupport() {
    }

    /** Logs the app in as the seeded user name, as the login screen leaves it; returns the user. */
    static JSONObject login(String name) {
        Context ctx = RuntimeEnvironment.getApplication();
        JSONObject u = Users.find(name);
        LmqTools.setSessionToken(ctx, Users.login(u));
        LmqTools.setLoginUId(ctx, u.getString("uid"));
        return u;
    }

    /** Taps row position of a list or grid, as a finger on its shown row would. */
    static void tap(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The shown row of list holding text, or null. */
    static View rowWith(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the shown row of list holding text. */
    static void tapText(AdapterView<?> list, String text) {
        tap(list, list.getPositionForView(rowWith(list, text)));
    }

    /** The shown TextView under root whose text is text, or null. */
    static View withText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
