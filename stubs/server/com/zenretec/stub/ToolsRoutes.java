package com.zenretec.stub;

import com.alibaba.fastjson.JSONObject;

/** Server stand-in endpoints: the update file android.json that tool.Update reads. */
class ToolsRoutes {
    static void register() {
        JSONObject update = StubServer.seed("tools.json").getJSONObject("update");
        StubServer.route("/mall/ksb/download/kszj/android.json", req -> android(update));
    }

    /** {ver, url}: the newest version and the address of its apk beside this file on this server. */
    static JSONObject android(JSONObject update) {
        JSONObject o = new JSONObject(true);
        o.put("ver", update.getString("ver"));
        o.put("url", StubServer.start() + "mall/ksb/download/kszj/" + update.getString("apk"));
        return o;
    }
}
