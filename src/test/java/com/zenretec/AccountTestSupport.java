package com.zenretec;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zenretec.stub.AccountRoutes;
import com.zenretec.stub.Users;
import com.zenretec.tool.LmqTools;

/** Shared by the account tests: a fresh signed-in user, and the SMS code the server stand-in made. */
final class AccountTestSupport {
    private AccountTestSupport() {
    }

    /** Adds user name (password pass123, mobile) to the server stand-in and signs it in on the app's side. */
    static JSONObject signIn(Context c, String name, String mobile) {
        JSONObject u = new JSONObject();
        u.put("username", name);
        u.put("password", "pass123");
        u.put("mobile", mobile);
        Users.add(u);
        LmqTools.setSessionToken(c, Users.login(u));
        LmqTools.setLoginUsernameAndPwd(c, name, "pass123");
        LmqTools.setLoginPhone(c, mobile);
        LmqTools.setLoginUId(c, u.getString("uid"));
        LmqTools.setLoginGid(c, "G" + u.getString("uid"));
        return u;
    }

    /** Waits for the server stand-in to have made a code for mobile and returns it. */
    static String code(String mobile) {
        TestSupport.waitFor(() -> AccountRoutes.code(mobile) != null);
        return AccountRoutes.code(mobile);
    }
}
