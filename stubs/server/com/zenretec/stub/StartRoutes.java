package com.zenretec.stub;

import com.alibaba.fastjson.JSONObject;

/** Server stand-in endpoints: the logins of ksb.Login and frame.UserMenuFragment. */
class StartRoutes {
    static void register() {
        StubServer.route("/newapi/login", StartRoutes::login);
        StubServer.route("/account/loginon", StartRoutes::login);
    }

    /**
     * {ret,msg,data}: ret 0 with the user's data and a new session, else ret 1 and the reason. A login
     * also sets the mall's cookie "ksb=ksbid=..." (kept in KSBApp.cookies), by which the shop knows its user.
     */
    static JSONObject login(StubServer.Req req) {
        JSONObject u = Users.find(req.p("username"));
        if (u == null) return StubServer.ret(1, "用户不存在", null);
        if (!Users.checkPassword(u, req.p("password"))) return StubServer.ret(1, "密码错误", null);
        req.replyHeaders.put("Set-Cookie", "ksb=ksbid=" + u.getString("ksbid") + "; Path=/");
        return StubServer.ret(0, "登录成功", Users.data(u, Users.login(u)));
    }
}
