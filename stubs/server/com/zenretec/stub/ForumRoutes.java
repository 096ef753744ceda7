package com.zenretec.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Server stand-in endpoints (seed/forum.json): practice tests (subjects of a mall
 * category, papers, their question categories and questions with answers) and the groups forum
 * (groups, threads, posts, a thread's page) and the nearby map's page of places. New threads and replies
 * change the state; their user is the one of the "ksb=ksbid=..." cookie or of the session parameter.
 */
class ForumRoutes {
    private static final JSONObject seed = StubServer.seed("forum.json");
    private static final JSONArray groups = seed.getJSONArray("groups");
    private static final JSONArray threads = seed.getJSONArray("threads");
    private static final JSONArray posts = seed.getJSONArray("posts");
    private static final int PAGE = 20;

    static void register() {
        // practice tests
        StubServer.route("/exam/subjectexams", req -> StubServer.err(0, "", filter("subjectexams", "parentid", req.p("pid"))));
        StubServer.route("/exam/papers", req -> StubServer.err(0, "", filter("papers", "examid", req.p("examid"))));
        StubServer.route("/exam/papercategories", req -> StubServer.err(0, "", filter("papercategories", "paperid", req.p("paperid"))));
        StubServer.route("/exam/subjectlist", req -> {
            JSONArray list = new JSONArray();
            for (Object o : filter("questions", "paperid", req.p("paperid"))) {
                if (((JSONObject) o).getString("categoryid").equals(req.p("categoryid"))) list.add(o);
            }
            return StubServer.err(0, "", list);
        });

        // groups
        StubServer.route("/exam/mtags", req -> {
            JSONArray list = new JSONArray();
            synchronized (groups) {
                for (Object o : groups) if (((JSONObject) o).getString("name").contains(req.p("key"))) list.add(o);
            }
            return StubServer.err(0, "", page(list, req.p("page")));
        });
        StubServer.route("/exam/mtagitem", req -> {
            JSONObject g = group(req.p("id"));
            return g == null ? StubServer.err(1, "群组不存在", null) : StubServer.err(0, "", g);
        });
        StubServer.route("/exam/tagspace", req -> {
            JSONObject g = group(req.p("tagid"));
            return g == null ? StubServer.err(1, "群组不存在", null) : StubServer.err(0, "", g.getIntValue("joinperm"));
        });
        StubServer.route("/exam/jointagspace", req -> {
            JSONObject g = group(req.p("tagid"));
            if (g == null) return StubServer.err(1, "群组不存在", false);
            synchronized (groups) {
                boolean open = !g.getBooleanValue("close") && g.getIntValue("joinperm") == 0;
                if (open) g.put("membernum", g.getIntValue("membernum") + 1);
                return StubServer.err(0, open ? "" : "该群组不允许加入", open);
            }
        });

        // threads and posts
        StubServer.route("/exam/threads", req -> {
            JSONArray list = new JSONArray();
            synchronized (groups) {
                for (int i = threads.size() - 1; i >= 0; i--) {
                    if (threads.getJSONObject(i).getString("tagid").equals(req.p("tagid"))) list.add(threads.getJSONObject(i));
                }
            }
            list.sort((a, b) -> ((JSONObject) b).getString("lastpost").compareTo(((JSONObject) a).getString("lastpost")));
            return StubServer.err(0, "", page(list, req.p("page")));
        });
        StubServer.route("/exam/posts", req -> StubServer.err(0, "", page(postsOf(req.p("tid")), req.p("page"))));
        StubServer.route("/exam/threadview", req -> {
            JSONObject t = find(threads, req.p("tid"));
            if (t == null) return "<html><body><p>帖子不存在</p></body></html>";
            StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                    .append(html(t.getString("subject"))).append("</title></head><body><h3>")
                    .append(html(t.getString("subject"))).append("</h3>");
            synchronized (groups) {
                t.put("viewnum", t.getIntValue("viewnum") + 1);
            }
            for (Object o : page(postsOf(t.getString("id")), req.p("page"))) {
                JSONObject p = (JSONObject) o;
                b.append("<div class=\"post\"><p><b>").append(html(p.getString("username"))).append("</b> #")
                        .append(p.getIntValue("num")).append(' ').append(p.getString("dateline")).append("</p><p>")
                        .append(html(p.getString("message")).replace("\n", "<br/>")).append("</p></div>");
            }
            return b.append("</body></html>").toString();
        });
        StubServer.route("/exam/addthread", req -> {
            JSONObject u = user(req);
            JSONObject g = group(req.p("tagid"));
            if (u == null) return StubServer.err(1, "请先登录", null);
            if (g == null) return StubServer.err(1, "群组不存在", null);
            if (req.p("subject").trim().isEmpty()) return StubServer.err(1, "请输入标题", null);
            if (req.p("message").trim().isEmpty()) return StubServer.err(1, "请输入内容", null);
            synchronized (groups) {
                String now = now();
                JSONObject t = new JSONObject(true);
                t.put("id", nextId(threads, 5001));
                t.put("topicid", 0);
                t.put("tagid", g.getIntValue("id"));
                t.put("uid", u.getIntValue("uid"));
                t.put("username", u.getString("username"));
                t.put("dateline", now);
                t.put("viewnum", 0);
                t.put("replaynum", 0);
                t.put("lastpost", now);
                t.put("lastauthor", u.getString("username"));
                t.put("lastauthorid", u.getIntValue("uid"));
                t.put("subject", req.p("subject"));
                t.put("displayorder", "");
                t.put("digest", "");
                t.put("color", "#333333");
                t.put("hot", 0);
                threads.add(t);
                addPost(u, t, req.p("message"), true);
                g.put("threadnum", g.getIntValue("threadnum") + 1);
                return StubServer.err(0, "", t);
            }
        });
        StubServer.route("/exam/addpost", req -> {
            JSONObject u = user(req);
            JSONObject t = find(threads, req.p("tid"));
            if (u == null) return StubServer.err(1, "请先登录", null);
            if (t == null || !t.getString("tagid").equals(req.p("tagid"))) return StubServer.err(1, "帖子不存在", null);
            if (req.p("message").trim().isEmpty()) return StubServer.err(1, "回复内容不能为空", null);
            synchronized (groups) {
                JSONObject p = addPost(u, t, req.p("message"), false);
                t.put("replaynum", t.getIntValue("replaynum") + 1);
                t.put("lastpost", p.getString("dateline"));
                t.put("lastauthor", u.getString("username"));
                t.put("lastauthorid", u.getIntValue("uid"));
                JSONObject d = (JSONObject) p.clone();
                d.remove("avatar");
                return StubServer.err(0, "", d);
            }
        });

        // nearby map: the page of places of the kind key ('美食', '住宿', '医院') within 5 km of local ("lng,lat"), nearest first
        StubServer.route("/mall/ksb/api/map2", req -> {
            String key = req.p("key").replace("'", "");
            String[] at = req.p("local").split(",");
            double lng = Double.parseDouble(at[0]), lat = Double.parseDouble(at[1]);
            JSONArray near = new JSONArray();
            for (Object o : seed.getJSONArray("places")) {
                JSONObject p = (JSONObject) ((JSONObject) o).clone();
                p.put("km", Math.hypot((p.getDoubleValue("lng") - lng) * 111.32 * Math.cos(Math.toRadians(lat)), (p.getDoubleValue("lat") - lat) * 110.57));
                if (p.getString("kind").equals(key) && p.getDoubleValue("km") <= 5) near.add(p);
            }
            near.sort((a, c) -> Double.compare(((JSONObject) a).getDoubleValue("km"), ((JSONObject) c).getDoubleValue("km")));
            StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>附近").append(html(key)).append("</title></head><body>");
            if (near.isEmpty()) b.append("<p>附近没有找到").append(html(key)).append("</p>");
            for (Object o : near) {
                JSONObject p = (JSONObject) o;
                b.append("<div class=\"place\"><p><b>").append(html(p.getString("name"))).append("</b> ").append(String.format("%.1f", p.getDoubleValue("km")))
                        .append("公里</p><p>").append(html(p.getString("addr"))).append("</p></div>");
            }
            return b.append("</body></html>").toString();
        });
    }

    private static JSONObject addPost(JSONObject u, JSONObject t, String message, boolean isthread) {
        JSONObject p = new JSONObject(true);
        p.put("id", nextId(posts, 7001));
        p.put("tid", t.getIntValue("id"));
        p.put("tagid", t.getIntValue("tagid"));
        p.put("uid", u.getIntValue("uid"));
        p.put("username", u.getString("username"));
        p.put("dateline", now());
        p.put("isthread", isthread);
        p.put("message", message);
        p.put("num", postsOf(t.getString("id")).size() + 1);
        p.put("avatar", u.getString("avatar"));
        posts.add(p);
        JSONObject g = group(t.getString("tagid"));
        g.put("postnum", g.getIntValue("postnum") + 1);
        return p;
    }

    private static JSONArray postsOf(String tid) {
        JSONArray list = new JSONArray();
        synchronized (groups) {
            for (Object o : posts) if (((JSONObject) o).getString("tid").equals(tid)) list.add(o);
        }
        return list;
    }

    private static JSONArray filter(String table, String field, String value) {
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray(table)) if (((JSONObject) o).getString(field).equals(value)) list.add(o);
        return list;
    }

    private static JSONObject group(String id) {
        return find(groups, id);
    }

    private static JSONObject find(JSONArray list, String id) {
        synchronized (groups) {
            for (Object o : list) if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    /** Page number (from 0) of PAGE rows; a page past the end is empty. */
    private static JSONArray page(JSONArray all, String page) {
        int p;
        try {
            p = Math.max(0, Integer.parseInt(page));
        } catch (NumberFormatException e) {
            p = 0;
        }
        JSONArray out = new JSONArray();
        for (int i = p * PAGE; i < Math.min(all.size(), (p + 1) * PAGE); i++) out.add(all.get(i));
        return out;
    }

    private static int nextId(JSONArray list, int first) {
        int max = first - 1;
        for (Object o : list) max = Math.max(max, ((JSONObject) o).getIntValue("id"));
        return max + 1;
    }

    private static JSONObject user(StubServer.Req req) {
        Matcher m = Pattern.compile("ksbid=([^;\\s]+)").matcher(req.cookie());
        JSONObject u = m.find() ? Users.findBy("ksbid", m.group(1)) : null;
        return u != null ? u : Users.bySession(req.p("session"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
