package com.zenretec.stub;

import com.alibaba.fastjson.JSONObject;

/** Server stand-in endpoints of the START area: the logins of ksb.Login and frame.UserMenuFragment. */
class StartRoutes {
    static void register() {
        StubServer.route("/newapi/login", req -> login(req.p("username"), req.p("password")));
        StubServer.route("/account/loginon", req -> login(req.p("username"), req.p("password")));
    }

    /** {ret,msg,data}: ret 0 with the user's data and a new session, else ret 1 and the reason. */
    static JSONObject login(String username, String password) {
        JSONObject u = Users.find(username);
        if (u == null) return StubServer.ret(1, "用户不存在", null);
        if (!Users.checkPassword(u, password)) return StubServer.ret(1, "密码错误", null);
        return StubServer.ret(0, "登录成功", Users.data(u, Users.login(u)));
    }
}
