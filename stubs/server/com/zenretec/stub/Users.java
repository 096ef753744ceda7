package com.zenretec.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Server stand-in: the one in-memory user store that every area's account endpoints share, loaded
 * from seed/users.json, and the sessions (token -> user) handed out at login. A user is a
 * JSONObject holding the fields the app reads: username, password, mobile, nickname, avatar,
 * cardid, uid, mid, ksbid, saltkey, reg.
 */
public class Users {
    private static final List<JSONObject> users = new ArrayList<>();
    private static final Map<String, JSONObject> sessions = new HashMap<>();

    static {
        JSONArray seed = StubServer.seed("users.json").getJSONArray("users");
        for (int i = 0; i < seed.size(); i++) add(seed.getJSONObject(i));
    }

    /** The user whose user name or mobile is name, or null. */
    public static synchronized JSONObject find(String name) {
        if (name == null || name.isEmpty()) return null;
        for (JSONObject u : users) {
            if (name.equals(u.getString("username")) || name.equals(u.getString("mobile"))) return u;
        }
        return null;
    }

    /** Adds a user (username and password at least), giving it the fields and ids it lacks. */
    public static synchronized JSONObject add(JSONObject u) {
        int n = users.size() + 1;
        u.putIfAbsent("mobile", "");
        u.putIfAbsent("nickname", "");
        u.putIfAbsent("avatar", "");
        u.putIfAbsent("cardid", "");
        u.putIfAbsent("uid", String.valueOf(1000 + n));
        u.putIfAbsent("mid", String.valueOf(2000 + n));
        u.putIfAbsent("ksbid", String.valueOf(3000 + n));
        u.putIfAbsent("saltkey", "s" + u.getString("uid"));
        u.putIfAbsent("reg", false);
        users.add(u);
        return u;
    }

    public static synchronized boolean checkPassword(JSONObject u, String password) {
        return u != null && u.getString("password").equals(password);
    }

    /** Opens a session for the user and returns its token. */
    public static synchronized String login(JSONObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u);
        return token;
    }

    /** The user of a session token, or null. */
    public static synchronized JSONObject bySession(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** What the login answers carry in data: the user without the password, plus the session. */
    public static synchronized JSONObject data(JSONObject u, String session) {
        JSONObject d = new JSONObject(true);
        d.putAll(u);
        d.remove("password");
        d.put("session", session);
        return d;
    }

    /** The user whose field holds value (the mall finds the user of a "ksb=ksbid=..." cookie so), or null. */
    public static synchronized JSONObject findBy(String field, String value) {
        for (JSONObject u : users) {
            if (value != null && value.equals(u.getString(field))) return u;
        }
        return null;
    }
}
