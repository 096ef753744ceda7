package com.zenretec.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Server stand-in endpoints: goods, categories, banners, comments (seed/mall.json)
 * and, per user of Users, the cart, favourites, addresses, coupons and orders. The user of a call is
 * the one of its "ksb=ksbid=..." cookie (set by the logins, or handed out by api/getcookie for a
 * session) or of its session parameter/header.
 */
class MallRoutes {
    private static final JSONObject seed = StubServer.seed("mall.json");
    private static final JSONArray goods = seed.getJSONArray("goods");
    private static final JSONArray comments = seed.getJSONArray("comments");
    private static final Map<String, Shop> shops = new HashMap<>();
    private static int nextId = 1;
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** One user's mall state. */
    static class Shop {
        final JSONArray cart = new JSONArray(), favs = new JSONArray(), addresses = new JSONArray(), orders = new JSONArray();
        final JSONArray quans = (JSONArray) seed.getJSONArray("quans").clone();

        /** A user starts with the seed's coupons and past orders (one shipped, one done). */
        Shop(String username) {
            for (int i = 0; i < quans.size(); i++) quans.set(i, quans.getJSONObject(i).clone());
            for (Object o : seed.getJSONArray("orders")) {
                JSONObject order = ((JSONObject) o).clone();
                order.put("username", username);
                orders.add(order);
            }
        }
    }

    static void register() {
        StubServer.route("/api/getcookie", req -> {
            JSONObject u = Users.bySession(req.p("session"));
            if (u == null) return StubServer.ret(1, "请先登录", "");
            return StubServer.ret(0, "", u.getString("ksbid"));
        });
        StubServer.Route feedBanners = StubServer.route("/newapi/banners");
        StubServer.route("/newapi/banners", req -> "mall".equals(req.p("page")) || feedBanners == null
                ? StubServer.ret(0, "", seed.getJSONArray("banners")) : feedBanners.handle(req));
        StubServer.route("/mall/photoPageAction.axd", req -> PNG);

        // goods and categories
        StubServer.route("/exam/goodstopv2", req -> {
            JSONArray top = new JSONArray();
            for (JSONObject g : goods()) if (g.getBooleanValue("top")) top.add(row(g));
            return StubServer.err(0, "", page(top, num(req.p("page")) + 1, num(req.p("pagesize"), 20)));
        });
        StubServer.route("/exam/exams", req -> StubServer.err(0, "", categories(req)));
        StubServer.route("/shop/exams", req -> req.params.containsKey("key")
                ? StubServer.err(0, "", categories(req)) : StubServer.ret(0, "", categories(req)));
        for (String method : new String[] {"books", "cds", "lessons"}) {
            int type = method.equals("books") ? 1 : method.equals("cds") ? 3 : 2;
            StubServer.route("/shop/" + method, req -> {
                JSONArray list = new JSONArray();
                for (JSONObject g : goods()) {
                    if (g.getIntValue("goodstype") == type && g.getString("cid").equals(req.p("cid"))) {
                        JSONObject r = row(g);
                        r.put("description", g.getString("description"));
                        list.add(r);
                    }
                }
                return StubServer.ret(0, "", page(list, Math.max(1, num(req.p("page"))), 20));
            });
        }
        StubServer.route("/exam/Search", req -> {
            JSONArray list = new JSONArray();
            for (JSONObject g : goods()) if (g.getString("name").contains(req.p("key"))) list.add(row(g));
            JSONArray p = page(list, Math.max(1, num(req.p("page"))), 20);
            return StubServer.err(0, p.isEmpty() ? "没有相关数据" : "", p);
        });
        StubServer.route("/exam/goodsdetail", req -> {
            JSONObject g = goods(req.p("id"), req.p("goodstype"));
            if (g == null) return StubServer.err(1, "商品不存在", null);
            JSONObject d = row(g);
            d.put("discount", g.getString("discount"));
            Shop s = shop(req);
            d.put("fav", s != null && indexOf(s.favs, req.p("id"), req.p("goodstype")) >= 0);
            d.put("comment", String.valueOf(comments(g.getString("id"), g.getString("goodstype")).size()));
            d.put("attr", g.getJSONArray("attr").toJSONString());
            d.put("description", g.getString("description"));
            return StubServer.err(0, "", d);
        });
        StubServer.route("/peixun/attrs", req -> seed.getJSONObject("peixun").getJSONObject(req.p("id")) == null ? new JSONArray()
                : seed.getJSONObject("peixun").getJSONObject(req.p("id")).getJSONArray("attrs"));
        StubServer.route("/peixun/link_goods", req -> seed.getJSONObject("peixun").getJSONObject(req.p("id")) == null ? new JSONArray()
                : seed.getJSONObject("peixun").getJSONObject(req.p("id")).getJSONArray("link_goods"));

        // comments
        StubServer.route("/exam/Comment", req -> {
            JSONArray list = comments(req.p("id"), req.p("goodstype"));
            return StubServer.err(0, "", page(list, num(req.p("pageIndex")) + 1, num(req.p("pagesize"), 20)));
        });
        StubServer.route("/exam/AddComment", req -> withShop(req, (u, s) -> {
            if (req.p("content").trim().isEmpty()) return StubServer.err(1, "请输入评价内容", null);
            JSONObject c = new JSONObject(true);
            c.put("goodsid", num(req.p("id")));
            c.put("goodstype", num(req.p("goodstype")));
            c.put("title", "评价");
            c.put("content", req.p("content"));
            c.put("createdon", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
            c.put("nickname", u.getString("nickname").isEmpty() ? u.getString("username") : u.getString("nickname"));
            synchronized (comments) {
                comments.add(0, c);
            }
            JSONObject o = find(s.orders, "id", req.p("orderid"));
            if (o != null) {
                JSONArray items = JSON.parseArray(o.getString("items"));
                for (int i = 0; i < items.size(); i++) {
                    if (items.getJSONObject(i).getString("goodsid").equals(req.p("id"))) items.getJSONObject(i).put("iscomment", "true");
                }
                o.put("items", items.toJSONString());
            }
            return StubServer.err(0, "评价成功", true);
        }));

        // favourites and cart
        StubServer.route("/exam/userfav", req -> withShop(req, (u, s) -> {
            JSONArray list = new JSONArray();
            for (Object f : s.favs) {
                JSONObject g = goods(((JSONObject) f).getString("id"), ((JSONObject) f).getString("goodstype"));
                if (g != null) list.add(row(g));
            }
            return StubServer.err(0, "", list);
        }));
        StubServer.route("/exam/Addfav", req -> withShop(req, (u, s) -> {
            if (goods(req.p("id"), req.p("goodstype")) == null) return StubServer.err(1, "商品不存在", null);
            int i = indexOf(s.favs, req.p("id"), req.p("goodstype"));
            if (i >= 0) s.favs.remove(i);
            else s.favs.add(key(req.p("id"), req.p("goodstype")));
            return StubServer.err(0, i >= 0 ? "取消收藏成功" : "收藏成功", i < 0);
        }));
        StubServer.route("/exam/myshopcar", req -> withShop(req, (u, s) -> StubServer.err(0, "", cart(s))));
        StubServer.route("/exam/addtoshopcar", req -> withShop(req, (u, s) -> {
            if (goods(req.p("id"), req.p("goodstype")) == null) return StubServer.err(1, "商品不存在", null);
            int q = num(req.p("quantity"), 1);
            int i = indexOf(s.cart, req.p("id"), req.p("goodstype"));
            JSONObject line = i >= 0 ? s.cart.getJSONObject(i) : key(req.p("id"), req.p("goodstype"));
            if (i < 0) {
                line.put("quantity", 0);
                s.cart.add(line);
            }
            // quantity is the line's new count: member.ShoppingCar sends a row's changed count, the
            // goods detail puts a goods in with 1.
            line.put("quantity", q);
            if (req.params.containsKey("attr")) line.put("attr", req.p("attr"));
            return StubServer.err(0, "加入购物车成功", cart(s));
        }));
        StubServer.route("/exam/removetoshopcar", req -> withShop(req, (u, s) -> {
            int i = indexOf(s.cart, req.p("id"), req.p("goodstype"));
            if (i >= 0) s.cart.remove(i);
            return StubServer.err(0, "删除成功", cart(s));
        }));

        // addresses
        StubServer.route("/exam/areas", req -> StubServer.err(0, "", seed.getJSONArray("areas")));
        StubServer.route("/exam/Address", req -> withShop(req, (u, s) -> StubServer.err(0, "", s.addresses)));
        StubServer.route("/exam/EditAddress", req -> withShop(req, (u, s) -> {
            if (req.p("name").isEmpty() || req.p("addr").isEmpty() || req.p("mobile").isEmpty()) return StubServer.err(1, "请填写完整的地址", null);
            JSONObject a = "0".equals(req.p("id")) || req.p("id").isEmpty() ? null : find(s.addresses, "id", req.p("id"));
            if (a == null) {
                a = new JSONObject(true);
                a.put("id", nextId());
                s.addresses.add(a);
            }
            for (String k : new String[] {"name", "sheng", "shi", "addr", "zipcode", "tel", "mobile"}) a.put(k, req.p(k));
            return StubServer.err(0, "保存成功", a);
        }));
        StubServer.route("/exam/RemoveAddress", req -> withShop(req, (u, s) -> {
            JSONObject a = find(s.addresses, "id", req.p("id"));
            if (a == null) return StubServer.err(1, "地址不存在", false);
            s.addresses.remove(a);
            return StubServer.err(0, "删除成功", true);
        }));

        // shipping and coupons
        StubServer.route("/exam/ships", req -> StubServer.err(0, "", seed.getJSONArray("ships")));
        StubServer.route("/shop/ships", req -> StubServer.ret(0, "", seed.getJSONArray("ships")));
        StubServer.route("/exam/quan", req -> withShop(req, (u, s) -> {
            JSONArray list = new JSONArray();
            for (Object q : s.quans) if (((JSONObject) q).getString("state").equals(req.p("state"))) list.add(q);
            return StubServer.err(0, "", list);
        }));
        StubServer.route("/exam/deletequan", req -> withShop(req, (u, s) -> {
            JSONObject q = find(s.quans, "id", req.p("id"));
            if (q == null) return StubServer.err(1, "优惠券不存在", false);
            s.quans.remove(q);
            return StubServer.err(0, "删除成功", true);
        }));

        // orders
        StubServer.route("/exam/addorder", req -> withShop(req, (u, s) -> {
            JSONObject ship = find(seed.getJSONArray("ships"), "id", req.p("shipid"));
            if (ship == null) return StubServer.err(1, "请选择快递方式", null);
            if (req.p("address").isEmpty()) return StubServer.err(1, "请输入收货地址", null);
            JSONObject quan = null;
            if (!req.p("quanid").isEmpty() && !"0".equals(req.p("quanid"))) {
                quan = find(s.quans, "id", req.p("quanid"));
                if (quan == null || quan.getIntValue("state") != 0) return StubServer.err(1, "优惠券不可用", null);
            }
            JSONObject o = order(u, s, req.p("ids"), ship, quan, req.p("address"), req.p("message"),
                    "true".equals(req.p("fp")), req.p("title"));
            return o == null ? StubServer.err(1, "商品不存在", null) : StubServer.err(0, "订单提交成功", o);
        }));
        StubServer.route("/exam/addorder2", req -> withShop(req, (u, s) -> {
            String mobile = req.p("mobile").isEmpty() ? u.getString("mobile") : req.p("mobile");
            JSONObject o = order(u, s, req.p("ids"), null, null, u.getString("username") + ",,,,,," + mobile, "", false, "");
            return o == null ? StubServer.err(1, "商品不存在", null) : StubServer.err(0, "订单提交成功", o);
        }));
        StubServer.route("/shop/addorder", req -> withShop(req, (u, s) -> {
            JSONObject o = order(u, s, req.p("ids"), find(seed.getJSONArray("ships"), "id", req.p("shipid")), null,
                    req.p("address"), req.p("message"), "true".equals(req.p("fp")), req.p("title"));
            return o == null ? StubServer.ret(1, "商品不存在", null) : StubServer.ret(0, "订单提交成功", o);
        }));
        StubServer.route("/exam/myorders", req -> withShop(req, (u, s) -> {
            String st = req.p("status");
            JSONArray list = new JSONArray();
            for (int i = s.orders.size() - 1; i >= 0; i--) {
                JSONObject o = s.orders.getJSONObject(i);
                boolean done = o.getString("status").equals("已完成");
                if (st.equals("1") && !done || st.equals("2") && done || !st.equals("1") && !st.equals("2")) list.add(o);
            }
            return StubServer.err(0, list.isEmpty() ? "没有相关数据" : "", list);
        }));
        StubServer.route("/exam/orderitems", req -> withShop(req, (u, s) -> {
            JSONObject o = find(s.orders, "id", req.p("orderid"));
            return o == null ? StubServer.err(1, "订单不存在", null) : StubServer.err(0, "", JSON.parseArray(o.getString("items")));
        }));
        StubServer.route("/shop/orderitems", req -> withShop(req, (u, s) -> {
            JSONObject o = find(s.orders, "id", req.p("orderid"));
            return o == null ? StubServer.ret(1, "订单不存在", null) : StubServer.ret(0, "", JSON.parseArray(o.getString("items")));
        }));
        StubServer.route("/exam/ConfirmOrder", req -> withShop(req, (u, s) -> {
            JSONObject o = find(s.orders, "id", req.p("orderid"));
            if (o == null || !o.getString("status").equals("已发货")) return StubServer.err(1, "该订单不能确认收货", false);
            o.put("status", "已完成");
            return StubServer.err(0, "确认收货成功", true);
        }));
        StubServer.route("/exam/REMOVEOrder", req -> withShop(req, (u, s) -> {
            JSONObject o = find(s.orders, "id", req.p("id"));
            if (o == null) return StubServer.err(1, "订单不存在", false);
            s.orders.remove(o);
            return StubServer.err(0, "删除成功", true);
        }));
        StubServer.route("/shop/RemoveOrder", req -> withShop(req, (u, s) -> {
            JSONObject o = find(s.orders, "id", req.p("id"));
            if (o == null) return StubServer.ret(1, "订单不存在", false);
            s.orders.remove(o);
            return StubServer.ret(0, "删除成功", true);
        }));
    }

    /** The order of the goods in ids ("id:goodstype:count,..."), stored unpaid; null if a goods is unknown. */
    private static JSONObject order(JSONObject u, Shop s, String ids, JSONObject ship, JSONObject quan, String address,
                                    String message, boolean fp, String title) {
        int id = nextId();
        String orderid = "KS" + (100000 + id);
        JSONArray items = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (String part : ids.split(",")) {
            String[] f = part.split(":");
            JSONObject g = f.length < 2 ? null : goods(f[0], f[1]);
            if (g == null) return null;
            int amount = f.length > 2 ? Math.max(1, num(f[2])) : 1;
            BigDecimal line = new BigDecimal(g.getString("shopprice")).multiply(BigDecimal.valueOf(amount));
            total = total.add(line);
            JSONObject it = new JSONObject(true);
            it.put("id", nextId());
            it.put("orderid", id);
            it.put("price", money(line));
            it.put("goodsid", g.getString("id"));
            it.put("goodstype", g.getString("goodstype"));
            it.put("goodsname", g.getString("name"));
            it.put("amount", amount);
            it.put("image", g.getString("image"));
            it.put("iscomment", "false");
            items.add(it);
            int c = indexOf(s.cart, g.getString("id"), g.getString("goodstype"));
            if (c >= 0) s.cart.remove(c);
        }
        if (quan != null) {
            if (total.compareTo(new BigDecimal(quan.getString("full"))) < 0) return null;
            total = total.subtract(new BigDecimal(quan.getString("price")));
            quan.put("state", 2);
        }
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("orderid", orderid);
        o.put("orderprice", money(total));
        o.put("shipprice", ship == null ? "0.00" : ship.getString("price"));
        long now = System.currentTimeMillis();
        o.put("orderdate", "/Date(" + now + ")/");
        o.put("username", u.getString("username"));
        o.put("shipdate", "/Date(" + (now + 3 * 86400000L) + ")/");
        o.put("shipname", ship == null ? "" : ship.getString("name"));
        o.put("status", "等待付款");
        o.put("remark", "");
        o.put("items", items.toJSONString());
        o.put("message", message);
        o.put("fp", fp ? 1 : 0);
        o.put("fptitle", title);
        o.put("address", address);
        o.put("shipcode", "");
        s.orders.add(o);
        return o;
    }

    private interface ShopCall {
        Object handle(JSONObject user, Shop shop) throws Exception;
    }

    /** Runs call with the caller's user and mall state, or answers "not logged in". */
    private static Object withShop(StubServer.Req req, ShopCall call) throws Exception {
        JSONObject u = user(req);
        // the legacy shop (/shop/...) answers in {ret,msg,data}, as AddOrder and SureOrder read it
        if (u == null) return req.path.startsWith("/shop/") ? StubServer.ret(1, "请先登录", null) : StubServer.err(1, "请先登录", null);
        synchronized (shops) {
            return call.handle(u, shop(u));
        }
    }

    private static JSONObject user(StubServer.Req req) {
        Matcher m = Pattern.compile("ksbid=([^;\\s]+)").matcher(req.cookie());
        if (m.find() && Users.findBy("ksbid", m.group(1)) != null) return Users.findBy("ksbid", m.group(1));
        String session = req.p("session").isEmpty() ? req.headers.getOrDefault("session", "") : req.p("session");
        return Users.bySession(session);
    }

    private static Shop shop(StubServer.Req req) {
        JSONObject u = user(req);
        synchronized (shops) {
            return u == null ? null : shop(u);
        }
    }

    private static Shop shop(JSONObject u) {
        return shops.computeIfAbsent(u.getString("username"), Shop::new);
    }

    /** myshopcar's data: "[]" when empty, else the totals and the rows. */
    private static Object cart(Shop s) {
        if (s.cart.isEmpty()) return "[]";
        JSONArray items = new JSONArray();
        int total = 0, hasbook = 0;
        BigDecimal price = BigDecimal.ZERO;
        for (Object o : s.cart) {
            JSONObject line = (JSONObject) o;
            JSONObject g = goods(line.getString("id"), line.getString("goodstype"));
            JSONObject r = row(g);
            r.put("price", g.getString("shopprice"));
            r.put("quantity", line.getIntValue("quantity"));
            r.put("key", line.getString("id") + "_" + line.getString("goodstype"));
            items.add(r);
            total += line.getIntValue("quantity");
            price = price.add(new BigDecimal(g.getString("shopprice")).multiply(BigDecimal.valueOf(line.getIntValue("quantity"))));
            if (g.getIntValue("goodstype") == 1) hasbook = 1;
        }
        JSONObject d = new JSONObject(true);
        d.put("hasbook", hasbook);
        d.put("backorder", 0);
        d.put("extid", 0);
        d.put("extcode", "");
        d.put("total", total);
        d.put("totalprice", money(price));
        d.put("items", items);
        return d;
    }

    private static JSONArray categories(StubServer.Req req) {
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray("categories")) {
            JSONObject c = (JSONObject) o;
            boolean typeOk = !"0".equals(req.p("pid")) || req.p("goodstype").isEmpty() || req.p("goodstype").equals(c.getString("goodstype"));
            boolean match = req.params.containsKey("key") ? c.getString("name").contains(req.p("key"))
                    : c.getString("parentid").equals(req.p("pid")) && typeOk;
            if (match) {
                JSONObject r = new JSONObject(true);
                for (String k : new String[] {"id", "name", "parentid", "examid"}) r.put(k, c.get(k));
                list.add(r);
            }
        }
        return list;
    }

    private static JSONArray comments(String id, String goodstype) {
        JSONArray list = new JSONArray();
        synchronized (comments) {
            for (int i = 0; i < comments.size(); i++) {
                JSONObject c = comments.getJSONObject(i);
                if (c.getString("goodsid").equals(id) && c.getString("goodstype").equals(goodstype)) {
                    JSONObject r = (JSONObject) c.clone();
                    r.put("id", i + 1);
                    list.add(r);
                }
            }
        }
        return list;
    }

    private static Iterable<JSONObject> goods() {
        return goods.toJavaList(JSONObject.class);
    }

    private static JSONObject goods(String id, String goodstype) {
        for (JSONObject g : goods()) {
            if (g.getString("id").equals(id) && g.getString("goodstype").equals(goodstype)) return g;
        }
        return null;
    }

    /** A goods as the lists carry it. */
    private static JSONObject row(JSONObject g) {
        JSONObject r = new JSONObject(true);
        r.put("id", g.getIntValue("id"));
        for (String k : new String[] {"name", "price", "shopprice", "image", "goodstype"}) r.put(k, g.getString(k));
        return r;
    }

    private static JSONObject key(String id, String goodstype) {
        JSONObject k = new JSONObject(true);
        k.put("id", id);
        k.put("goodstype", goodstype);
        return k;
    }

    private static int indexOf(JSONArray list, String id, String goodstype) {
        for (int i = 0; i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (o.getString("id").equals(id) && o.getString("goodstype").equals(goodstype)) return i;
        }
        return -1;
    }

    private static JSONObject find(JSONArray list, String field, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getString(field).equals(value)) return list.getJSONObject(i);
        }
        return null;
    }

    private static JSONArray page(JSONArray all, int page, int size) {
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) out.add(all.get(i));
        return out;
    }

    private static synchronized int nextId() {
        return nextId++;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static int num(String s) {
        return num(s, 0);
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }
}
