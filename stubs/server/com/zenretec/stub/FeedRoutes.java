package com.zenretec.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Server stand-in endpoints (seed/feed.json): the news list by followed types,
 * city, channel and title; the home banners; an article's page (newsview2, the sites' articles too)
 * and the exam it is about (newsview); a pushed item (pushlogitem) and its content (service F0000031).
 */
class FeedRoutes {
    private static final JSONObject seed = StubServer.seed("feed.json");

    static void register() {
        StubServer.route("/newapi/news", req -> StubServer.ret(0, "", news(req.p("typeid"), req.p("area"),
                req.p("channel"), req.p("title"), num(req.p("page"), 1), num(req.p("pageSize"), 20))));
        StubServer.route("/newapi/banners", req -> StubServer.ret(0, "", seed.getJSONArray("banners")));
        StubServer.route("/newapi/newsview2", req -> {
            JSONObject n = byId(req.p("id"));
            return page(n != null ? n : SubsRoutes.newsById(req.p("id")));
        });
        StubServer.route("/share/news", req -> page(byId(req.p("id"))));
        StubServer.route("/newapi/newsview", req -> newsview(byId(req.p("id"))));
        StubServer.route("/api/pushlogitem", req -> pushlogitem(req.p("id")));
        StubServer.service("F0000031", req -> {
            JSONObject n = byId(req.p("id"));
            if (n == null) n = SubsRoutes.newsById(req.p("id"));
            if (n == null) return StubServer.ret(1, "新闻不存在", null);
            JSONObject o = new JSONObject(true);
            o.put("content", n.containsKey("content") ? n.getString("content") : n.getString("description"));
            return StubServer.ret(0, "", o);
        });
    }

    /** Rows of one page, newest first: followed types (all when none), the city and nationwide news. */
    static JSONArray news(String typeids, String area, String channel, String title, int page, int size) {
        List<String> types = typeids.isEmpty() ? null : Arrays.asList(typeids.split(","));
        List<JSONObject> hits = new ArrayList<>();
        for (Object o : seed.getJSONArray("news")) {
            JSONObject n = (JSONObject) o;
            if (types != null && !types.contains(n.getString("typeid"))) continue;
            if (!area.isEmpty() && !n.getString("area").isEmpty() && !n.getString("area").equals(area)) continue;
            if (!channel.isEmpty() && !channel.equals(n.getString("channel"))) continue;
            if (!title.isEmpty() && !n.getString("title").contains(title)) continue;
            hits.add(n);
        }
        hits.sort(Comparator.comparing((JSONObject n) -> n.getString("createdon")).reversed());
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < hits.size() && i < page * size; i++) out.add(row(hits.get(i)));
        return out;
    }

    static JSONObject row(JSONObject n) {
        JSONObject r = new JSONObject(true);
        for (String k : new String[] {"attr", "id", "title", "catid", "click", "shorttitle", "description", "imageurl", "createdon"}) {
            r.put(k, n.getString(k));
        }
        r.put("shareurl", shareurl(n));
        return r;
    }

    static String shareurl(JSONObject n) {
        return StubServer.start() + "share/news?id=" + n.getString("id");
    }

    static JSONObject byId(String id) {
        for (Object o : seed.getJSONArray("news")) {
            if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    static String page(JSONObject n) {
        if (n == null) return "<html><body><p>该新闻不存在</p></body></html>";
        return "<html><head><meta charset=\"utf-8\"><title>" + n.getString("title") + "</title></head><body><h3>"
                + n.getString("title") + "</h3><p>" + n.getString("createdon") + "</p>" + (n.containsKey("content") ? n.getString("content") : n.getString("description")) + "</body></html>";
    }

    /** {errcode, msg, data{examarea: the exam's id, arcarea: its area}}; examarea is empty when the news is about no exam. */
    static JSONObject newsview(JSONObject n) {
        JSONObject o = new JSONObject(true);
        o.put("errcode", n == null ? 404 : 200);
        o.put("msg", n == null ? "新闻不存在" : "");
        if (n != null) {
            JSONObject d = new JSONObject(true);
            d.put("examarea", n.getString("examid"));
            d.put("arcarea", n.getString("areaid"));
            o.put("data", d);
        }
        return o;
    }

    /** A pushed item: its news in params, a JSON string {id, shareurl, title}. */
    static JSONObject pushlogitem(String id) {
        for (Object o : seed.getJSONArray("pushlogs")) {
            JSONObject p = (JSONObject) o;
            if (!p.getString("id").equals(id)) continue;
            JSONObject n = byId(p.getString("newsid"));
            JSONObject params = new JSONObject(true);
            params.put("id", n.getString("id"));
            params.put("shareurl", shareurl(n));
            params.put("title", n.getString("title"));
            JSONObject d = new JSONObject(true);
            d.put("appid", p.getString("appid"));
            d.put("createdon", p.getString("createdon"));
            d.put("params", params.toJSONString());
            return StubServer.ret(0, "", d);
        }
        return StubServer.ret(1, "推送消息不存在", null);
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
