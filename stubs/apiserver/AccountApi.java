/*
 * Stand-in for the app's HTTP JSON server (com.app.http.ConstantUrl): the account area. SMS codes
 * (kept, not sent), sign-up, sign-in by phone and password or by a third-party id, tokens, password
 * reset and change, profile changes and head image, phone binding, picture upload, delivery addresses.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;
import java.util.UUID;

public class AccountApi {
    private static final Random random = new Random();
    private static final String[] PROFILE = {"nickName", "age", "sex", "province", "city", "address"};

    public static void register(ApiServer server) {
        server.route("/user/sendAuthCode.json", call -> sendCode(call, "signup"));
        server.route("/user/sendResetCode.json", call -> sendCode(call, "reset"));
        server.route("/user/bindPhoneCode.json", call -> sendCode(call, "bind"));
        server.route("/user/register.json", AccountApi::signUp);
        server.route("/user/login.json", AccountApi::signIn);
        server.route("/user/authLogin.json", AccountApi::authSignIn);
        server.route("/user/entry.json", AccountApi::entry);
        server.route("/user/resetUserPwd.json", AccountApi::resetPassword);
        server.route("/my/personalData.json", AccountApi::personalData);
        server.route("/my/userInfoModify.json", AccountApi::modifyInfo);
        server.route("/my/chgPassword.json", AccountApi::changePassword);
        server.route("/my/bindPhone.json", AccountApi::bindPhone);
        server.route("/my/upPicFile.json", AccountApi::uploadPicture);
        server.route("/my/address/list.json", AccountApi::addressList);
        server.route("/my/address/add.json", AccountApi::saveAddress);
        server.route("/my/address/detail.json", AccountApi::addressDetail);
        server.route("/my/address/setDefault.json", AccountApi::setDefaultAddress);
        server.route("/my/address/remove.json", AccountApi::removeAddress);
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static JSONObject userByPhone(ApiServer server, String phone) {
        for (JSONObject user : server.users.values()) {
            if (phone.equals(user.getString("phone"))) return user;
        }
        return null;
    }

    /** Issues a 6-digit code for "phone" and answers {"smsid"}; reset wants a known phone, the others a new one. */
    static Object sendCode(Call call, String kind) {
        String phone = call.param("phone").trim();
        call.check(!phone.isEmpty(), "请输入手机号");
        boolean known = userByPhone(call.server, phone) != null;
        call.check(known || !kind.equals("reset"), "该手机号未注册");
        call.check(!known || kind.equals("reset"), "该手机号已注册");
        String smsid = newId();
        call.server.smsCodes.put(smsid, new JSONObject().fluentPut("phone", phone).fluentPut("kind", kind)
                .fluentPut("code", String.format("%06d", random.nextInt(1000000))));
        call.server.lastSms.put(phone, smsid);
        return new JSONObject().fluentPut("smsid", smsid);
    }

    /** Checks "code" against the code issued under "smsid" (else the phone's latest), uses it up, returns its phone. */
    static String checkCode(Call call, String kind, String phone) {
        String smsid = call.param("smsid").isEmpty() ? call.server.lastSms.getOrDefault(phone, "") : call.param("smsid");
        JSONObject sms = call.server.smsCodes.get(smsid);
        call.check(sms != null && kind.equals(sms.getString("kind")) && sms.getString("code").equals(call.param("code").trim())
                && (phone.isEmpty() || phone.equals(sms.getString("phone"))), "验证码错误");
        call.server.smsCodes.remove(smsid);
        return sms.getString("phone");
    }

    static JSONObject newUser(Call call, JSONObject user) {
        String userId = String.valueOf(10001 + call.server.users.size());
        user.fluentPut("userId", userId).fluentPut("headImg", headPath(userId))
                .fluentPut("device", call.param("device")).fluentPut("version", call.param("version"));
        call.server.users.put(userId, user);
        return user;
    }

    /** Each user's head image stays at one path, so the app reloads its stored URL after an upload. */
    static String headPath(String userId) {
        return "/image/head" + userId + ".jpg";
    }

    static String newToken(Call call, JSONObject user) {
        String token = newId();
        call.server.tokens.put(token, user.getString("userId"));
        user.put("loginDate", System.currentTimeMillis());
        return token;
    }

    /** Sign-in answer: {"user": {token, userId, nickName, phone, email, certificate, headImg}, "userDetail": {province, ...}}. */
    static JSONObject signedIn(Call call, JSONObject user) {
        JSONObject head = new JSONObject().fluentPut("token", newToken(call, user));
        for (String key : new String[]{"userId", "nickName", "phone", "email", "certificate"}) head.put(key, user.get(key));
        head.put("headImg", call.url(user.getString("headImg")));
        JSONObject detail = new JSONObject();
        for (String key : new String[]{"province", "city", "address", "age", "sex"}) detail.put(key, user.get(key));
        return new JSONObject().fluentPut("user", head).fluentPut("userDetail", detail);
    }

    /** userName (phone), password, confirm_password, code, smsid -> {token, userId, nickName, result.msg}. */
    static Object signUp(Call call) {
        String phone = call.param("userName").trim();
        String password = call.param("password");
        call.check(!phone.isEmpty() && !password.isEmpty(), "请输入手机号和密码");
        call.check(password.equals(call.params.getOrDefault("confirm_password", password)), "两次输入的密码不一致");
        call.check(userByPhone(call.server, phone) == null, "该手机号已注册");
        checkCode(call, "signup", phone);
        JSONObject user = newUser(call, new JSONObject().fluentPut("phone", phone).fluentPut("password", password)
                .fluentPut("nickName", "用户" + phone.substring(Math.max(0, phone.length() - 4))));
        return ApiServer.result("注册成功").fluentPut("token", newToken(call, user))
                .fluentPut("userId", user.getString("userId")).fluentPut("nickName", user.getString("nickName"));
    }

    /** userName (phone), password -> signedIn. */
    static Object signIn(Call call) {
        JSONObject user = userByPhone(call.server, call.param("userName").trim());
        call.check(user != null && !call.param("password").isEmpty()
                && call.param("password").equals(user.getString("password")), "手机号或密码错误");
        return signedIn(call, user);
    }

    /** userName (nick name), type, uid, openImg from a third-party sign-in; the first one makes the user. */
    static Object authSignIn(Call call) {
        call.check(!call.param("uid").isEmpty(), "授权错误");
        String openId = call.param("type") + ":" + call.param("uid");
        for (JSONObject user : call.server.users.values()) {
            if (openId.equals(user.getString("openId"))) return signedIn(call, user);
        }
        JSONObject user = newUser(call, new JSONObject().fluentPut("openId", openId).fluentPut("nickName", call.param("userName")));
        if (!call.param("openImg").isEmpty()) user.put("headImg", call.param("openImg"));
        return signedIn(call, user);
    }

    /** The app's start-up report: keeps the push ids on a signed-in user. */
    static Object entry(Call call) {
        JSONObject user = call.userOrNull();
        if (user != null) user.fluentPut("baiduUserId", call.param("baiduUserId")).fluentPut("channelId", call.param("channelId"));
        return new JSONObject();
    }

    /** phone, newpwdFirst, newpwdSecond, code, smsid -> result.msg. */
    static Object resetPassword(Call call) {
        String phone = call.param("phone").trim();
        String password = call.param("newpwdFirst");
        JSONObject user = userByPhone(call.server, phone);
        call.check(user != null, "该手机号未注册");
        call.check(!password.isEmpty() && password.equals(call.param("newpwdSecond")), "两次输入的密码不一致");
        checkCode(call, "reset", phone);
        user.put("password", password);
        return ApiServer.result("密码已重置");
    }

    /** Counts from the lists other areas keep in the user record (cinemas, movies, comments, messages, orders). */
    static Object personalData(Call call) {
        // the user's messages (MyApi) exist before the unread ones are counted
        JSONObject user = MyApi.withMessages(call, call.user());
        return new JSONObject().fluentPut("personalResult", new JSONObject()
                .fluentPut("cinemaNum", count(user, "cinemas", null, null))
                .fluentPut("movieNum", count(user, "movies", null, null))
                .fluentPut("commentNum", count(user, "comments", null, null))
                .fluentPut("messageNum", count(user, "messages", "status", "0"))
                .fluentPut("unPaidOrderNum", count(user, "orders", "status", "WAIT")));
    }

    static int count(JSONObject user, String list, String key, String value) {
        JSONArray items = user.getJSONArray(list);
        int n = 0;
        for (int i = 0; items != null && i < items.size(); i++) {
            if (key == null || value.equals(items.getJSONObject(i).getString(key))) n++;
        }
        return n;
    }

    /** Any of nickName, age, sex, province, city, address; or a multipart file part "headImg". */
    static Object modifyInfo(Call call) {
        JSONObject user = call.user();
        for (String key : PROFILE) {
            if (call.params.containsKey(key)) user.put(key, call.param(key));
        }
        ApiServer.Blob head = call.files.get("headImg");
        if (head != null) {
            String path = headPath(user.getString("userId"));
            user.put("headImg", path);
            call.server.files.put(path.substring("/image/".length()), head);
        }
        return ApiServer.result("修改成功");
    }

    /** oldPwd, newPwd, reNewPwd -> result.msg. */
    static Object changePassword(Call call) {
        JSONObject user = call.user();
        String password = call.param("newPwd");
        call.check(call.param("oldPwd").equals(user.getString("password")), "原密码错误");
        call.check(!password.isEmpty() && password.equals(call.params.getOrDefault("reNewPwd", password)), "两次输入的密码不一致");
        user.put("password", password);
        return ApiServer.result("密码修改成功");
    }

    /** smsid, code (from bindPhoneCode; the phone is the one the code went to) -> {msg, phone}. */
    static Object bindPhone(Call call) {
        JSONObject user = call.user();
        String phone = checkCode(call, "bind", call.param("phone").trim());
        JSONObject owner = userByPhone(call.server, phone);
        call.check(owner == null || owner == user, "该手机号已注册");
        user.put("phone", phone);
        return new JSONObject().fluentPut("msg", "绑定成功").fluentPut("phone", phone);
    }

    /** A multipart file part (the app names it "pics") -> {error: 0, result: {fid, url}}; the file is at /image/<fid>.jpg. */
    static Object uploadPicture(Call call) {
        call.user();
        call.check(!call.files.isEmpty(), "请选择图片");
        String fid = newId();
        call.server.files.put(fid + ".jpg", call.files.values().iterator().next());
        return new JSONObject().fluentPut("error", 0).fluentPut("result",
                new JSONObject().fluentPut("fid", fid).fluentPut("url", call.url("/image/" + fid + ".jpg")));
    }

    /** The user's delivery addresses (fields of com.selratia.data.entity.AddressItem; status "1" is the default). */
    static JSONArray addresses(JSONObject user) {
        JSONArray list = user.getJSONArray("addresses");
        if (list == null) user.put("addresses", list = new JSONArray());
        return list;
    }

    static JSONObject address(JSONObject user, String id) {
        for (int i = 0; i < addresses(user).size(); i++) {
            if (addresses(user).getJSONObject(i).getString("id").equals(id)) return addresses(user).getJSONObject(i);
        }
        throw new ApiServer.ApiError(400, "地址不存在");
    }

    /** Makes chosen the only address with status "1". */
    static void makeDefault(JSONObject user, JSONObject chosen) {
        for (int i = 0; i < addresses(user).size(); i++) addresses(user).getJSONObject(i).put("status", "0");
        chosen.put("status", "1");
    }

    /** -> {"list": [address, ...]}. */
    static Object addressList(Call call) {
        return new JSONObject().fluentPut("list", addresses(call.user()));
    }

    /** name, phone, province, city, region, address, status ("1": default), id (an edit) -> result.msg. The first one is the default. */
    static Object saveAddress(Call call) {
        JSONObject user = call.user();
        call.check(!call.param("name").trim().isEmpty(), "收货人姓名不能为空");
        call.check(call.param("phone").trim().matches("1\\d{10}"), "手机号码格式不正确");
        call.check(!call.param("province").isEmpty() && !call.param("city").isEmpty() && !call.param("region").isEmpty()
                && !call.param("address").trim().isEmpty(), "请填写完整的收货地址");
        boolean added = call.param("id").isEmpty();
        JSONObject item = added ? new JSONObject().fluentPut("id", newId()).fluentPut("status", "0") : address(user, call.param("id"));
        for (String key : new String[]{"name", "phone", "province", "city", "region", "address"}) item.put(key, call.param(key).trim());
        if (added) addresses(user).add(item);
        if ("1".equals(call.param("status")) || addresses(user).size() == 1) makeDefault(user, item);
        return ApiServer.result("地址已保存");
    }

    /** id, else the default -> {"address": address}, or {} when the user has none. */
    static Object addressDetail(Call call) {
        JSONObject user = call.user();
        if (!call.param("id").isEmpty()) return new JSONObject().fluentPut("address", address(user, call.param("id")));
        for (int i = 0; i < addresses(user).size(); i++) {
            if ("1".equals(addresses(user).getJSONObject(i).getString("status"))) {
                return new JSONObject().fluentPut("address", addresses(user).getJSONObject(i));
            }
        }
        return new JSONObject();
    }

    /** addressId -> result.msg. */
    static Object setDefaultAddress(Call call) {
        JSONObject user = call.user();
        makeDefault(user, address(user, call.param("addressId")));
        return ApiServer.result("已设为默认地址");
    }

    /** addressId -> result.msg; the default one stays. */
    static Object removeAddress(Call call) {
        JSONObject user = call.user();
        JSONObject item = address(user, call.param("addressId"));
        call.check(!"1".equals(item.getString("status")), "无法删除默认地址");
        addresses(user).remove(item);
        return ApiServer.result("地址已删除");
    }
}
