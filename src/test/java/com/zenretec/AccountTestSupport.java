package com.zenretec;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zenretec.stub.AccountRoutes;
import com.zenretec.stub.Users;
import com.zenretec.tool.LmqTools;

/** Shared by the ACCOUNT tests: a fresh signed-in user, and the SMS code the server stand-in made. */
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

    /**
     * Waits until no thread is still running app code outside a Looper: the screens build their
     * progress dialog on a thread of their own, which must not show it after the test has ended.
     */
    static void settle() {
        TestSupport.waitFor(() -> {
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (t.getKey() == Thread.currentThread()) continue;
                boolean app = false, looping = false;
                for (StackTraceElement e : t.getValue()) {
                    app |= e.getClassName().startsWith("com.zenretec.");
                    looping |= e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop");
                }
                if (app && !looping) return false;
            }
            return true;
        });
    }

    /** Waits for the server stand-in to have made a code for mobile and returns it. */
    static String code(String mobile) {
        TestSupport.waitFor(() -> AccountRoutes.code(mobile) != null);
        return AccountRoutes.code(mobile);
    }
}
