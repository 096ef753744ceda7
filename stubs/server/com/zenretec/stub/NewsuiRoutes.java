package com.zenretec.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Server stand-in endpoints: a site's app modules, by appid. The news types and
 * news of a site (service F0000022, F0000018) are SubsRoutes', an article's content (F0000031) and
 * the news list (newapi/news) FeedRoutes'.
 */
class NewsuiRoutes {
    static final JSONObject seed = StubServer.seed("newsui.json");

    static void register() {
        StubServer.route("/api/appmodules", req -> {
            JSONArray modules = seed.getJSONObject("appmodules").getJSONArray(req.p("appid"));
            return StubServer.ret(0, "", modules == null ? new JSONArray() : modules);
        });
    }
}
