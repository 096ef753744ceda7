package com.zenretec.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Server stand-in endpoints: SMS codes, registration, password reset, phone
 * change, device phone binding, profile changes, feedback and the update package. Users live in
 * Users; device bindings are seeded from seed/account.json. An SMS code is only kept here (a test
 * reads it with code(mobile)); no message is sent.
 */
public class AccountRoutes {
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> bindings = new HashMap<>();
    private static final Map<String, String> verifiedNewPhone = new HashMap<>();
    private static final List<String> feedback = new ArrayList<>();
    private static final Random random = new Random();

    static void register() {
        JSONObject seed = StubServer.seed("account.json");
        JSONObject b = seed.getJSONObject("bindings");
        for (String devno : b.keySet()) bindings.put(devno, b.getString(devno));

        StubServer.route("/newapi/sendCode", req -> sendCode(req.p("mobile"), "true".equals(req.p("check"))));
        StubServer.route("/newapi/register", req -> registerMobile(req.p("mobile"), req.p("password"), req.p("code")));
        StubServer.route("/account/register", req -> registerName(req.p("username"), req.p("password"), req.p("confirmpassword")));
        StubServer.route("/newapi/register2", AccountRoutes::register2);
        StubServer.route("/newapi/resetPassword", AccountRoutes::resetPassword);
        StubServer.route("/newapi/modifyCardId", req -> modify(req.p("session"), "cardid", req.p("cardid")));
        StubServer.route("/newapi/modifymobile", AccountRoutes::modifyMobile);
        StubServer.route("/newapi/modifynickname", req -> modify(req.p("session"), "nickname", req.p("nickname")));
        StubServer.route("/newapi/modifypassword", AccountRoutes::modifyPassword);
        StubServer.route("/api/isbind", req -> isbind(req.p("devno")));
        StubServer.route("/api/bindmobile", req -> bindMobile(req.p("devno"), req.p("mobile"), req.p("code")));
        StubServer.route("/api/removebind", req -> removeBind(req.p("mobile"), req.p("code")));
        StubServer.route("/api/feedback", req -> feedback(req.p("username"), req.p("content")));
        // the sign-up server's login.ashx: atypes 3 and 4 are the account forms, the rest goes on
        StubServer.Route bmLogin = StubServer.route("/newbm/login.ashx");
        StubServer.route("/newbm/login.ashx", req -> "3".equals(req.p("atypes")) ? bmAccount(req)
                : "4".equals(req.p("atypes")) ? bmPhone(req)
                : bmLogin == null ? status("fail", "未知操作") : bmLogin.handle(req));
        // the package that the update file android.json points at
        String apk = "/mall/ksb/download/kszj/" + StubServer.seed("tools.json").getJSONObject("update").getString("apk");
        byte[] apkBytes = seed.getString("apk").getBytes();
        if (StubServer.route(apk) == null) StubServer.route(apk, req -> apkBytes);
    }

    /** The last SMS code made for mobile (tests read it here), or null. */
    public static synchronized String code(String mobile) {
        return codes.get(mobile);
    }

    /** The feedback texts received so far. */
    public static synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    private static synchronized String newCode(String mobile) {
        String c = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, c);
        return c;
    }

    private static synchronized boolean takeCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) return false;
        codes.remove(mobile);
        return true;
    }

    private static boolean isPhone(String s) {
        return s.matches("^1[3-9]\\d{9}$");
    }

    static JSONObject sendCode(String mobile, boolean check) {
        if (!isPhone(mobile)) return StubServer.ret(1, "手机号不正确", null);
        if (check && Users.find(mobile) != null) return StubServer.ret(1, "该手机号已注册", null);
        newCode(mobile);
        return StubServer.ret(0, "验证码已发送", null);
    }

    static synchronized JSONObject registerMobile(String mobile, String password, String code) {
        if (Users.find(mobile) != null) return StubServer.ret(1, "该手机号已注册", null);
        if (password.isEmpty()) return StubServer.ret(1, "请输入密码", null);
        if (!takeCode(mobile, code)) return StubServer.ret(1, "验证码错误", null);
        JSONObject u = new JSONObject(true);
        u.put("username", mobile);
        u.put("password", password);
        u.put("mobile", mobile);
        Users.add(u);
        return StubServer.ret(0, "注册成功", "注册成功");
    }

    static synchronized JSONObject registerName(String username, String password, String confirm) {
        if (username.isEmpty() || password.isEmpty()) return StubServer.ret(1, "用户名和密码不能为空", null);
        if (!password.equals(confirm)) return StubServer.ret(1, "两次密码输入不一致", null);
        if (Users.find(username) != null) return StubServer.ret(1, "用户名已存在", null);
        JSONObject u = new JSONObject(true);
        u.put("username", username);
        u.put("password", password);
        Users.add(u);
        return StubServer.ret(0, "注册成功", "注册成功");
    }

    /** Completes an account with a verified mobile; a third-party sign-in (no password) is created here. */
    static synchronized JSONObject register2(StubServer.Req req) {
        String name = req.p("userName"), password = req.p("password"), mobile = req.p("mobile");
        JSONObject u = Users.find(name);
        if (u == null && !password.isEmpty()) return StubServer.ret(1, "用户不存在", null);
        if (u != null && !password.isEmpty() && !Users.checkPassword(u, password)) return StubServer.ret(1, "密码错误", null);
        JSONObject other = Users.find(mobile);
        if (other != null && other != u) return StubServer.ret(1, "该手机号已被使用", null);
        if (!takeCode(mobile, req.p("code"))) return StubServer.ret(1, "验证码错误", null);
        if (u == null) {
            u = new JSONObject(true);
            u.put("username", name);
            u.put("password", "");
            u.put("nickname", req.p("nickname"));
            u.put("avatar", req.p("avatar"));
            Users.add(u);
        }
        u.put("mobile", mobile);
        u.put("reg", true);
        return StubServer.ret(0, "资料已完善", Users.data(u, Users.login(u)));
    }

    /** mobile alone sends a code; with password, confirmpassword and code it sets the new password. */
    static synchronized JSONObject resetPassword(StubServer.Req req) {
        String mobile = req.p("mobile");
        JSONObject u = Users.find(mobile);
        if (u == null || !mobile.equals(u.getString("mobile"))) return StubServer.ret(1, "该手机号未注册", null);
        if (!req.params.containsKey("password")) {
            newCode(mobile);
            return StubServer.ret(0, "验证码已发送", null);
        }
        if (req.p("password").isEmpty()) return StubServer.ret(1, "请输入新密码", null);
        if (!req.p("password").equals(req.p("confirmpassword"))) return StubServer.ret(1, "两次密码输入不一致", null);
        if (!takeCode(mobile, req.p("code"))) return StubServer.ret(1, "验证码错误", null);
        u.put("password", req.p("password"));
        return StubServer.ret(0, "密码已重置", null);
    }

    static synchronized JSONObject modify(String session, String field, String value) {
        JSONObject u = Users.bySession(session);
        if (u == null) return StubServer.ret(1, "请先登录", null);
        if (value.isEmpty()) return StubServer.ret(1, "内容不能为空", null);
        u.put(field, value);
        return StubServer.ret(0, "修改成功", null);
    }

    static synchronized JSONObject modifyMobile(StubServer.Req req) {
        JSONObject u = Users.bySession(req.p("session"));
        if (u == null) return StubServer.ret(1, "请先登录", null);
        if (!req.p("mobile").equals(verifiedNewPhone.get(u.getString("uid")))) return StubServer.ret(1, "请先验证新手机号", null);
        verifiedNewPhone.remove(u.getString("uid"));
        u.put("mobile", req.p("mobile"));
        return StubServer.ret(0, "修改成功", null);
    }

    static synchronized JSONObject modifyPassword(StubServer.Req req) {
        JSONObject u = Users.bySession(req.p("session"));
        if (u == null) return StubServer.ret(1, "请先登录", null);
        if (!Users.checkPassword(u, req.p("oldpassword"))) return StubServer.ret(1, "原密码不正确", null);
        if (req.p("newpassword").isEmpty()) return StubServer.ret(1, "请输入新密码", null);
        u.put("password", req.p("newpassword"));
        return StubServer.ret(0, "修改成功", null);
    }

    static synchronized JSONObject isbind(String devno) {
        JSONObject d = new JSONObject(true);
        String mobile = bindings.get(devno);
        d.put("mobile", mobile == null ? "" : mobile);
        d.put("isbind", mobile != null);
        return StubServer.ret(0, "", d);
    }

    /** An empty code asks for one; a right code binds mobile to the device. */
    static synchronized JSONObject bindMobile(String devno, String mobile, String code) {
        if (!isPhone(mobile)) return StubServer.ret(1, "手机号不正确", null);
        if (code.isEmpty()) {
            newCode(mobile);
            return StubServer.ret(0, "验证码已发送", null);
        }
        if (devno.isEmpty()) return StubServer.ret(1, "设备号为空", null);
        if (!takeCode(mobile, code)) return StubServer.ret(1, "验证码错误", null);
        bindings.put(devno, mobile);
        return StubServer.ret(0, "绑定成功", null);
    }

    /** An empty code asks for one; a right code removes the bindings of mobile. */
    static synchronized JSONObject removeBind(String mobile, String code) {
        if (!bindings.containsValue(mobile)) return StubServer.ret(1, "该手机号未绑定", null);
        if (code.isEmpty()) {
            newCode(mobile);
            return StubServer.ret(0, "验证码已发送", null);
        }
        if (!takeCode(mobile, code)) return StubServer.ret(1, "验证码错误", null);
        bindings.values().removeIf(mobile::equals);
        return StubServer.ret(0, "解除绑定成功", null);
    }

    static synchronized JSONObject feedback(String username, String content) {
        JSONObject o = new JSONObject(true);
        if (content.trim().isEmpty()) {
            o.put("data", "");
            o.put("msg", "反馈内容不能为空");
            return o;
        }
        feedback.add(username + ": " + content);
        o.put("data", "反馈成功");
        o.put("msg", "ok");
        return o;
    }

    static JSONObject status(String status, String failinfo) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("failinfo", failinfo);
        return o;
    }

    private static JSONObject byGid(String gid) {
        return gid.startsWith("G") ? Users.findBy("uid", gid.substring(1)) : null;
    }

    /** atypes 3: gid + s sets the ID card number; tel + np sets a new password for a mobile. */
    static synchronized JSONObject bmAccount(StubServer.Req req) {
        if (req.params.containsKey("tel")) {
            if (!SignupRoutes.md5("ksbapp" + req.p("tel") + req.p("np")).equals(req.p("hash"))) return status("fail", "签名错误");
            JSONObject u = Users.find(req.p("tel"));
            if (u == null || !req.p("tel").equals(u.getString("mobile"))) return status("fail", "该手机号未注册");
            if (req.p("np").isEmpty()) return status("fail", "请输入新密码");
            u.put("password", req.p("np"));
            return status("success", "");
        }
        if (!SignupRoutes.md5("ksbapp" + req.p("gid") + req.p("s")).equals(req.p("hash"))) return status("fail", "签名错误");
        JSONObject u = byGid(req.p("gid"));
        if (u == null) return status("fail", "请先登录报名系统");
        if (!req.p("s").matches("^(\\d{15}|\\d{17}[\\dxX])$")) return status("fail", "身份证号格式不正确");
        u.put("cardid", req.p("s"));
        return status("success", "");
    }

    /** atypes 4, s: 1 and 3 send a code to t (the old and the new phone), 2 and 4 check it. */
    static synchronized JSONObject bmPhone(StubServer.Req req) {
        String gid = req.p("gid"), t = req.p("t"), s = req.p("s");
        if (!SignupRoutes.md5("ksbapp" + gid + t + s).equals(req.p("hash"))) return status("fail", "签名错误");
        JSONObject u = byGid(gid);
        if (u == null) return status("fail", "请先登录报名系统");
        boolean old = "1".equals(s) || "2".equals(s);
        if (old && !t.equals(u.getString("mobile"))) return status("fail", "原手机号不正确");
        if (!old && (!isPhone(t) || Users.find(t) != null)) return status("fail", "该手机号不可用");
        if ("1".equals(s) || "3".equals(s)) {
            newCode(t);
            return status("success", "");
        }
        if (!takeCode(t, req.p("c"))) return status("fail", "验证码错误");
        if ("4".equals(s)) verifiedNewPhone.put(u.getString("uid"), t);
        return status("success", "");
    }
}
