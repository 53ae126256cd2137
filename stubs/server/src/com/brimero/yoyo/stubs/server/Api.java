/*
 * Part of the stand-in for the app's backend (see StubServer): not the real server. The calls
 * here are written from what the app sends and parses, and computed from in-memory tables.
 */
package com.brimero.yoyo.stubs.server;

import com.brimero.yoyo.stubs.server.StubServer.Refusal;
import com.brimero.yoyo.stubs.server.StubServer.Req;
import com.brimero.yoyo.stubs.server.StubServer.Upload;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The stand-in's calls, each computed from the in-memory tables and the request. Tables are
 * lists of JSON rows, seeded from seed.json; a row's id key is named per table in insert().
 */
class Api {

    private final StubServer server;
    private final Map<String, List<JsonObject>> db = new HashMap<>();
    private final Map<String, Long> ids = new HashMap<>();
    private final Map<String, Function<Req, JsonObject>> calls = new HashMap<>();
    private final List<String> usage = new ArrayList<>();
    private final List<Integer> usageBatches = new ArrayList<>();
    private final Random random = new Random();

    Api(StubServer server, JsonObject seed) {
        this.server = server;
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = t(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
            }
        }
        // users, login codes, profile
        calls.put("CheckNumber/sendCheckCode", this::sendCheckCode);
        calls.put("Login/login", this::login);
        calls.put("CheckNumber/checkCodeByType", this::checkCodeByType);
        calls.put("Login/updateUser", this::updateUser);
        calls.put("Register/register", this::register);
        calls.put("User/getMyInfo", r -> ok(userEntity(user(r, "uid"), r.num("cid", -1))));
        calls.put("User/updateMyNickName", r -> setUser(r, "nick_name", r.need("nick_name")));
        calls.put("User/updateSignature", r -> setUser(r, "signature", r.str("signature") == null ? "" : r.str("signature")));
        calls.put("User/updateMySex", this::updateSex);
        calls.put("User/setUserAvatarNew", this::saveAvatar);
        calls.put("UserBase/profileView", this::profileView);
        // regions and communities
        calls.put("City/getProvinceList", r -> ok(regions(0)));
        calls.put("City/getCityOrAreaList", this::cities);
        calls.put("City/getCommunityList", this::communityList);
        calls.put("Community/getUserComunity", this::userCommunities);
        calls.put("Community/index", this::communityIndex);
        // assets and payments
        calls.put("City/getAssetsProperty", r -> ok(t("asset_types")));
        calls.put("City/getAssetsList", this::assetsList);
        calls.put("Community/getUserAssets", this::userAssets);
        calls.put("User/delMyAssets", this::delMyAsset);
        calls.put("UserAssets/addAddAssets", this::addAsset);
        calls.put("Community/getAssetsUsers", this::assetUsers);
        calls.put("Payment/payments", this::payments);
        // doors and lifts
        calls.put("User/getAllow", this::doors);
        calls.put("Lift/callLiftNew", this::callLift);
        calls.put("Advertisment/openDoorClick", r -> event("open_door_click", r, "seat", "fun"));
        // circle
        calls.put("Circle/threads", this::threads);
        calls.put("Circle/view", this::threadView);
        calls.put("Circle/post", this::post);
        calls.put("Circle/comment", this::comment);
        calls.put("Circle/love", this::love);
        calls.put("Circle/loveTimeline", this::loveTimeline);
        calls.put("Circle/removePost", this::removePost);
        calls.put("Circle/removeComment", this::removeComment);
        calls.put("Circle/messages", this::circleMessages);
        calls.put("Circle/deleteMessage", this::deleteCircleMessage);
        calls.put("Circle/clearMessages", this::clearCircleMessages);
        // news
        calls.put("Message/getAll", this::newsList);
        calls.put("api.php/Message/find", this::newsDetail);
        // ads, splash, classifies, classified notices, counters, feedback, version
        calls.put("Advertisment/carousel", this::carousel);
        calls.put("Advertisment/clickAdver", this::clickAd);
        calls.put("Advertisment/firstImage", r -> ok(t("splash")));
        calls.put("Advertisment/openAppCount", r -> event("app_open", r));
        calls.put("Advertisment/classify", r -> ok(sorted(filter("classifies", x -> n(x, "isdelete") == 0), "sortid", false)));
        calls.put("Advertisment/twoNotices", this::twoNotices);
        calls.put("Advertisment/showNotices", this::showNotices);
        calls.put("Advertisment/noticeInfo", this::noticeInfo);
        calls.put("Advertisment/showComments", this::noticeComments);
        calls.put("Advertisment/addComment", this::addNoticeComment);
        calls.put("Advertisment/clickNotice", this::clickNotice);
        calls.put("Advertisment/feedback", this::feedback);
        calls.put("Advertisment/newsClassifys", this::newsClassifys);
        calls.put("Advertisment/check", this::checkVersion);
        // repairs
        calls.put("Guarantee/guarantees", this::repairs);
        calls.put("Guarantee/view", this::repairView);
        calls.put("Guarantee/post", this::repairPost);
        calls.put("Guarantee/comment", this::repairComment);
        // chat
        calls.put("ChatMessage/send", this::chatSend);
        calls.put("ChatMessage/firstSend", this::chatFirstSend);
        calls.put("ChatMessage/receive", this::chatReceive);
        calls.put("ChatMessage/getFriendList", this::chatFriends);
        calls.put("Message/read", this::chatRead);
        // push
        calls.put("Push/bind", this::pushBind);
        calls.put("PushService/unbind", this::pushUnbind);
    }

    synchronized JsonObject call(String name, Req req) {
        Function<Req, JsonObject> f = calls.get(name);
        if (f == null) {
            return fail(404, "没有这个接口: " + name);
        }
        try {
            return f.apply(req);
        } catch (Refusal r) {
            return fail(r.status, r.getMessage());
        }
    }

    // ---- for tests ----

    synchronized String lastCode(String mobile) {
        JsonObject c = lastCodeRow(mobile);
        return c == null ? null : s(c, "code");
    }

    synchronized long userId(String mobile) {
        JsonObject u = userByMobile(mobile);
        return u == null ? 0 : n(u, "uid");
    }

    synchronized long sendMessage(long from, long to, String text) {
        must("users", "uid", from, "用户");
        must("users", "uid", to, "用户");
        long msgid = (to << 32) | (System.currentTimeMillis() & 0xffffffffL);
        while (find("chat_messages", "msgid", msgid) != null) {
            msgid++;
        }
        return n(storeMessage(from, to, 0, msgid, text, ""), "mid");
    }

    synchronized List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : t(table)) {
            out.add(row.deepCopy());
        }
        return out;
    }

    synchronized List<String> usageLog() {
        return new ArrayList<>(usage);
    }

    synchronized List<Integer> usageBatches() {
        return new ArrayList<>(usageBatches);
    }

    synchronized JsonObject addRow(String table, String key, JsonObject row) {
        return insert(table, key, row.deepCopy()).deepCopy();
    }

    /** The usage log: every `d` line must carry its twelve |-separated fields. */
    synchronized int usage(List<String> lines) {
        if (lines.isEmpty()) {
            return 400;
        }
        for (String d : lines) {
            if (d.split("\\|", -1).length != 12) {
                return 400;
            }
        }
        usage.addAll(lines);
        usageBatches.add(lines.size());
        return 200;
    }

    // ---- users, login codes, profile ----

    private JsonObject sendCheckCode(Req r) {
        String mobile = r.need("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal(400, "手机号格式不正确");
        }
        String code = String.format("%04d", random.nextInt(10000));
        t("codes").removeIf(c -> s(c, "mobile").equals(mobile));
        insert("codes", "id", obj("mobile", mobile, "code", code, "type", r.num("type", 1), "created", now(), "used", false));
        return ok(code);
    }

    private JsonObject lastCodeRow(String mobile) {
        List<JsonObject> cs = filter("codes", c -> s(c, "mobile").equals(mobile));
        return cs.isEmpty() ? null : cs.get(cs.size() - 1);
    }

    /** Checks a login code: issued for the mobile, unused, at most ten minutes old. */
    private void checkCode(String mobile, String code, boolean consume) {
        JsonObject c = lastCodeRow(mobile);
        if (c == null) {
            throw new Refusal(400, "请先获取验证码");
        }
        if (c.get("used").getAsBoolean() || n(c, "created") < now() - 600) {
            throw new Refusal(400, "验证码已失效，请重新获取");
        }
        if (!s(c, "code").equals(code)) {
            throw new Refusal(400, "验证码错误");
        }
        if (consume) {
            c.addProperty("used", true);
        }
    }

    /** Login with device and imei; without them it only checks the code (checkCode). */
    private JsonObject login(Req r) {
        String mobile = r.need("mobile");
        String code = r.need("check_no");
        if (r.str("device") == null) {
            return checkCodeByType(r);
        }
        checkCode(mobile, code, true);
        JsonObject u = userByMobile(mobile);
        boolean created = u == null;
        if (created) {
            u = insert("users", "uid", obj("mobile", mobile, "nick_name", "", "sex", 0, "signature", "", "img", "",
                    "cid", 0, "created", now()));
        }
        u.addProperty("device", r.str("device"));
        u.addProperty("imei", r.str("imei"));
        u.addProperty("last_login", now());
        JsonObject e = userEntity(u, n(u, "cid"));
        e.addProperty("first_login", created ? 1 : 0);
        return ok(e);
    }

    private JsonObject checkCodeByType(Req r) {
        String mobile = r.need("mobile");
        checkCode(mobile, r.need("check_no"), false);
        JsonObject u = userByMobile(mobile);
        return ok(u == null ? obj("uid", 0, "cid", 0, "nick_name", "", "sex", 0, "signature", "", "img", "",
                "user_type", 3, "first_login", 1) : userEntity(u, n(u, "cid")));
    }

    /** Profile and current community of a logged-in user. */
    private JsonObject updateUser(Req r) {
        JsonObject u = user(r, "uid");
        long cid = r.needNum("cid");
        must("communities", "id", cid, "社区");
        if (r.str("sex") != null) {
            u.addProperty("sex", r.num("sex", 0));
        }
        if (r.str("username") != null) {
            u.addProperty("nick_name", r.str("username"));
        }
        if (r.str("signature") != null) {
            u.addProperty("signature", r.str("signature"));
        }
        u.addProperty("device", r.str("device"));
        u.addProperty("imei", r.str("imei"));
        u.addProperty("cid", cid);
        return ok(obj("uid", n(u, "uid"), "user_type", userType(n(u, "uid"), cid)));
    }

    /** Binds the user (found by mobile) to a room with the householder's name and mobile. */
    private JsonObject register(Req r) {
        JsonObject u = userByMobile(r.need("mobile"));
        if (u == null) {
            throw new Refusal(404, "用户不存在，请先登录");
        }
        JsonObject a = room(r.needNum("assets_id"));
        long cid = r.num("cid", 0);
        if (cid != 0 && cid != n(a, "cid")) {
            throw new Refusal(400, "房产不在当前社区");
        }
        bind(u, a, (int) r.num("type", 1), r.str("householder_name"), r.str("householder_mobile"));
        if (r.str("username") != null) {
            u.addProperty("nick_name", r.str("username"));
        }
        if (r.str("sex") != null) {
            u.addProperty("sex", r.num("sex", 0));
        }
        u.addProperty("cid", n(a, "cid"));
        return ok(obj("uid", n(u, "uid"), "user_type", userType(n(u, "uid"), n(a, "cid"))));
    }

    private JsonObject setUser(Req r, String column, String value) {
        JsonObject u = user(r, "user_id");
        u.addProperty(column, value);
        return done("修改成功");
    }

    private JsonObject updateSex(Req r) {
        long sex = r.needNum("sex");
        if (sex < 0 || sex > 2) {
            throw new Refusal(400, "性别不正确");
        }
        user(r, "user_id").addProperty("sex", sex);
        return done("修改成功");
    }

    /** Off-envelope: `data` is the new avatar's URL as a string. */
    private JsonObject saveAvatar(Req r) {
        JsonObject u = user(r, "uid");
        Upload png = r.files.get("png");
        if (png == null || png.bytes.length == 0) {
            throw new Refusal(400, "缺少头像文件");
        }
        String url = server.store(png.filename, png.type, png.bytes);
        u.addProperty("img", url);
        return obj("status", 200, "message", "头像已保存", "data", url);
    }

    private JsonObject profileView(Req r) {
        JsonObject u = user(r, "uid");
        return ok(obj("uid", n(u, "uid"), "name", s(u, "nick_name"), "avatar", s(u, "img")));
    }

    // ---- regions and communities ----

    private List<JsonObject> regions(long parent) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : filter("regions", x -> n(x, "parent") == parent)) {
            out.add(obj("area", s(g, "name"), "code", n(g, "code")));
        }
        return out;
    }

    private JsonObject cities(Req r) {
        long code = r.needNum("code");
        must("regions", "code", code, "地区");
        return ok(regions(code));
    }

    private JsonObject communityList(Req r) {
        long p = r.num("pcode", 0), c = r.num("ccode", 0), a = r.num("acode", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : t("communities")) {
            if ((p == 0 || n(m, "pcode") == p) && (c == 0 || n(m, "ccode") == c) && (a == 0 || n(m, "acode") == a)) {
                out.add(obj("area", s(m, "full_name"), "code", n(m, "id")));
            }
        }
        return ok(out);
    }

    private JsonObject userCommunities(Req r) {
        JsonObject u = user(r, "uid");
        Set<Long> cids = new TreeSet<>();
        if (n(u, "cid") > 0) {
            cids.add(n(u, "cid"));
        }
        for (JsonObject b : filter("asset_users", b -> n(b, "uid") == n(u, "uid"))) {
            JsonObject a = find("assets", "id", n(b, "asset_id"));
            if (a != null) {
                cids.add(n(a, "cid"));
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (long cid : cids) {
            JsonObject c = find("communities", "id", cid);
            if (c != null) {
                out.add(obj("id", cid, "full_name", s(c, "full_name")));
            }
        }
        return ok(out);
    }

    /** The community's header: latest notice (or any news), city and property info. */
    private JsonObject communityIndex(Req r) {
        long cid = r.needNum("cid");
        JsonObject c = must("communities", "id", cid, "社区");
        List<JsonObject> news = sorted(filter("news", x -> n(x, "cid") == cid), "create_time", true);
        JsonObject latest = obj("id", 0, "title", "", "pic", "", "message", "", "create_time", 0);
        for (JsonObject x : news) {
            if (n(x, "type") == 2 || n(latest, "id") == 0) {
                latest = newsItem(x);
                if (n(x, "type") == 2) {
                    break;
                }
            }
        }
        JsonObject info = obj("id", cid, "full_name", s(c, "full_name"), "property_mobile", s(c, "property_mobile"),
                "property_work_time", s(c, "property_work_time"), "property_address", s(c, "property_address"),
                "intro", s(c, "intro"));
        return ok(obj("message", latest, "city", s(c, "city"), "info", info));
    }

    // ---- assets and payments ----

    private JsonObject assetsList(Req r) {
        long cid = r.needNum("cid"), type = r.needNum("type"), pid = r.num("pid", 0);
        String level = r.need("op");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : filter("assets", a -> n(a, "cid") == cid && n(a, "type") == type
                && s(a, "level").equals(level) && n(a, "pid") == pid)) {
            out.add(obj("id", n(a, "id"), "avatar", s(a, "avatar"), "name", s(a, "name")));
        }
        return ok(out);
    }

    private JsonObject userAssets(Req r) {
        JsonObject u = user(r, "uid");
        long cid = r.num("cid", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : filter("asset_users", b -> n(b, "uid") == n(u, "uid"))) {
            JsonObject a = find("assets", "id", n(b, "asset_id"));
            if (a == null || (cid != 0 && n(a, "cid") != cid)) {
                continue;
            }
            JsonObject type = find("asset_types", "id", n(a, "type"));
            out.add(obj("name", assetName(a), "propety_cost", unpaid(n(a, "id"), 1), "buy_date", day(n(b, "created")),
                    "else_cost", unpaid(n(a, "id"), 2), "assets_id", n(a, "id"),
                    "type_name", type == null ? "" : s(type, "type_name"), "type_id", n(a, "type")));
        }
        return ok(out);
    }

    private double unpaid(long assetId, int feeType) {
        double sum = 0;
        for (JsonObject p : filter("payments", p -> n(p, "assets_id") == assetId && n(p, "type") == feeType && n(p, "payed") == 0)) {
            sum += p.get("price").getAsDouble();
        }
        return sum;
    }

    private JsonObject delMyAsset(Req r) {
        JsonObject u = user(r, "user_id");
        long aid = r.needNum("assets_id");
        if (!t("asset_users").removeIf(b -> n(b, "uid") == n(u, "uid") && n(b, "asset_id") == aid)) {
            throw new Refusal(404, "未绑定该房产");
        }
        return done("删除成功");
    }

    private JsonObject addAsset(Req r) {
        JsonObject u = user(r, "uid");
        JsonObject a = room(r.needNum("assets_id"));
        bind(u, a, (int) r.num("type", 1), r.str("householder_name"), r.str("householder_mobile"));
        return done("添加成功");
    }

    /**
     * Binds a user to a room. A room's householder is recorded by its first binding; later
     * bindings must name the same householder (name, and mobile when given).
     */
    private void bind(JsonObject u, JsonObject a, int type, String name, String mobile) {
        long uid = n(u, "uid"), aid = n(a, "id");
        List<JsonObject> bound = sorted(filter("asset_users", b -> n(b, "asset_id") == aid), "id", false);
        for (JsonObject b : bound) {
            if (n(b, "uid") == uid) {
                throw new Refusal(409, "已绑定该房产");
            }
        }
        if (name == null) {
            throw new Refusal(400, "请填写户主姓名");
        }
        if (!bound.isEmpty()) {
            JsonObject first = bound.get(0);
            if (!name.equals(s(first, "householder_name"))
                    || (mobile != null && !mobile.equals(s(first, "householder_mobile")))) {
                throw new Refusal(403, "户主信息不符");
            }
            mobile = s(first, "householder_mobile");
        }
        insert("asset_users", "id", obj("asset_id", aid, "uid", uid, "type", type, "householder_name", name,
                "householder_mobile", mobile == null ? "" : mobile, "created", now()));
    }

    private JsonObject assetUsers(Req r) {
        long aid = r.needNum("assets_id"), me = r.num("uid", 0);
        must("assets", "id", aid, "房产");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : filter("asset_users", b -> n(b, "asset_id") == aid && n(b, "uid") != me)) {
            JsonObject u = find("users", "uid", n(b, "uid"));
            if (u != null) {
                out.add(obj("id", n(u, "uid"), "avatar", s(u, "img"), "name", s(u, "nick_name")));
            }
        }
        return ok(out);
    }

    /** Off-envelope failure: `data` repeats status and message. */
    private JsonObject payments(Req r) {
        try {
            long aid = r.needNum("assets_id");
            must("assets", "id", aid, "房产");
            long type = r.needNum("type");
            return ok(sorted(filter("payments", p -> n(p, "assets_id") == aid && n(p, "type") == type), "id", true));
        } catch (Refusal e) {
            JsonObject f = fail(e.status, e.getMessage());
            f.add("data", fail(e.status, e.getMessage()));
            return f;
        }
    }

    // ---- doors and lifts ----

    /**
     * The doors a user may open in a community: those of the whole community, and those of the
     * buildings and units that hold a room the user is bound to. None without a binding there.
     */
    private JsonObject doors(Req r) {
        JsonObject u = user(r, "user_id");
        long cid = r.needNum("cid");
        JsonObject c = must("communities", "id", cid, "社区");
        Set<Long> scopes = new TreeSet<>();
        for (JsonObject b : filter("asset_users", b -> n(b, "uid") == n(u, "uid"))) {
            JsonObject a = find("assets", "id", n(b, "asset_id"));
            if (a != null && n(a, "cid") == cid) {
                scopes.add(0L);
                for (; a != null; a = find("assets", "id", n(a, "pid"))) {
                    scopes.add(n(a, "id"));
                }
            }
        }
        Map<String, JsonArray> kinds = new LinkedHashMap<>();
        for (String k : new String[] {"cell", "unit", "elevator", "park"}) {
            kinds.put(k, new JsonArray());
        }
        for (JsonObject d : filter("doors", d -> n(d, "cid") == cid && scopes.contains(n(d, "asset")))) {
            long end = n(d, "end_time");
            kinds.get(s(d, "kind")).add(obj("id", n(d, "id"), "_id", n(d, "id"), "name", s(d, "name"), "type", n(d, "type"),
                    "ssid", s(d, "ssid"), "status", n(d, "status"), "CID", cid, "time_out", end > 0 && end < now(),
                    "floor_num", n(d, "floor_num"), "floor_name", s(d, "floor_name"),
                    "floors", d.has("floors") ? d.get("floors") : new JsonArray(), "end_time", end, "join_type", n(d, "join_type")));
        }
        JsonObject data = new JsonObject();
        kinds.forEach(data::add);
        JsonObject keys = c.getAsJsonObject("keys");
        for (String k : new String[] {"a", "b", "c", "d"}) {
            data.addProperty(k, keys == null ? 0 : n(keys, k));
        }
        return ok(data);
    }

    /** A lift (or network door) is a machine the real server would command: the call is recorded. */
    private JsonObject callLift(Req r) {
        JsonObject u = user(r, "uid");
        insert("lift_calls", "id", obj("uid", n(u, "uid"), "cid", r.num("cid", 0), "num", r.needNum("num"),
                "data", r.str("data"), "mobile", r.str("mobile"), "time", now()));
        return done("指令已发送");
    }

    private JsonObject event(String kind, Req r, String... keys) {
        JsonObject e = obj("kind", kind, "uid", r.num("uid", 0), "time", now());
        for (String k : keys) {
            e.addProperty(k, r.str(k));
        }
        insert("events", "id", e);
        return done("成功");
    }

    // ---- circle ----

    private JsonObject threads(Req r) {
        long uid = n(user(r, "uid"), "uid");
        long cid = r.needNum("cid"), last = r.num("last", 0);
        int page = (int) r.num("page", 0), size = size(r.num("size", 10));
        List<JsonObject> all = sorted(filter("circle_threads", x -> n(x, "cid") == cid), "id", true);
        JsonArray list = new JsonArray();
        for (JsonObject x : window(all, page, size)) {
            list.add(item(x, uid, 0, 0));
        }
        List<JsonObject> notes = sorted(filter("circle_messages", m -> n(m, "uid") == uid && n(m, "mid") > last), "mid", true);
        JsonObject profile = obj("messageCount", notes.size(), "messageAvatar", notes.isEmpty() ? "" : s(notes.get(0), "avatar"));
        return ok(obj("profile", profile, "hasNext", page + size < all.size(), "list", list));
    }

    private JsonObject threadView(Req r) {
        long uid = n(user(r, "uid"), "uid");
        JsonObject x = must("circle_threads", "id", r.needNum("tid"), "动态");
        return ok(item(x, uid, (int) r.num("page", 0), size(r.num("size", 10))));
    }

    /** One thread as the feed shows it, with the comment window [from, from+size). */
    private JsonObject item(JsonObject x, long viewer, int from, int size) {
        long tid = n(x, "id");
        JsonArray pics = new JsonArray();
        for (JsonObject p : sorted(filter("circle_pics", p -> n(p, "tid") == tid), "pid", false)) {
            pics.add(obj("pid", n(p, "pid"), "pic", s(p, "pic")));
        }
        List<JsonObject> likes = sorted(filter("circle_loves", l -> n(l, "tid") == tid), "id", true);
        JsonArray loves = new JsonArray();
        boolean loved = false;
        for (JsonObject l : likes) {
            loves.add(obj("uid", n(l, "uid"), "avatar", avatar(n(l, "uid"))));
            loved |= n(l, "uid") == viewer;
        }
        List<JsonObject> all = sorted(filter("circle_comments", c -> n(c, "tid") == tid), "pid", false);
        JsonArray comments = new JsonArray();
        for (JsonObject c : window(all, from, size)) {
            comments.add(commentEntity(c));
        }
        return obj("id", tid, "uid", n(x, "uid"), "dateline", n(x, "dateline"), "name", name(n(x, "uid")),
                "avatar", avatar(n(x, "uid")), "pics", pics, "message", s(x, "message"), "loved", loved,
                "like", likes.size(), "loves", loves,
                "comments", obj("count", all.size(), "hasNext", from + size < all.size(), "list", comments));
    }

    private JsonObject commentEntity(JsonObject c) {
        return obj("pid", n(c, "pid"), "user_id", n(c, "user_id"), "name", name(n(c, "user_id")), "to_uid", n(c, "to_uid"),
                "toName", n(c, "to_uid") == 0 ? "" : name(n(c, "to_uid")), "message", s(c, "message"),
                "dateline", n(c, "dateline"));
    }

    private JsonObject post(Req r) {
        long uid = n(user(r, "uid"), "uid");
        long cid = r.needNum("cid");
        must("communities", "id", cid, "社区");
        String message = r.str("message");
        List<Upload> pngs = r.numbered("png");
        if (message == null && pngs.isEmpty()) {
            throw new Refusal(400, "内容不能为空");
        }
        if (pngs.size() > 9) {
            throw new Refusal(400, "最多九张图片");
        }
        JsonObject x = insert("circle_threads", "id", obj("cid", cid, "uid", uid, "message", message == null ? "" : message,
                "privilege", r.str("privilege"), "cids", r.str("cids"), "dateline", now()));
        for (Upload p : pngs) {
            insert("circle_pics", "pid", obj("tid", n(x, "id"), "pic", server.store(p.filename, p.type, p.bytes)));
        }
        JsonObject reply = done("发表成功");
        reply.add("data", obj("tid", n(x, "id")));
        return reply;
    }

    private JsonObject comment(Req r) {
        long uid = n(user(r, "uid"), "uid");
        JsonObject x = must("circle_threads", "id", r.needNum("tid"), "动态");
        String message = r.need("message");
        long pid = r.num("pid", 0);
        JsonObject to = pid == 0 ? null : must("circle_comments", "pid", pid, "评论");
        if (to != null && n(to, "tid") != n(x, "id")) {
            throw new Refusal(400, "评论不属于该动态");
        }
        long toUid = to == null ? 0 : n(to, "user_id");
        JsonObject c = insert("circle_comments", "pid", obj("tid", n(x, "id"), "user_id", uid, "to_uid", toUid,
                "message", message, "dateline", now()));
        long owner = n(x, "uid");
        notify(owner, uid, n(x, "id"), name(uid) + (toUid == owner ? " 回复了你" : " 评论了你的动态"), message);
        if (toUid != 0 && toUid != owner) {
            notify(toUid, uid, n(x, "id"), name(uid) + " 回复了你", message);
        }
        return ok(commentEntity(c));
    }

    private void notify(long owner, long actor, long tid, String subject, String message) {
        if (owner != actor) {
            insert("circle_messages", "mid", obj("uid", owner, "actor", actor, "tid", tid, "subject", subject,
                    "message", message, "avatar", avatar(actor), "dateline", now()));
        }
    }

    private JsonObject love(Req r) {
        long uid = n(user(r, "uid"), "uid");
        JsonObject x = must("circle_threads", "id", r.needNum("tid"), "动态");
        long tid = n(x, "id");
        if (!filter("circle_loves", l -> n(l, "tid") == tid && n(l, "uid") == uid).isEmpty()) {
            throw new Refusal(409, "已经赞过了");
        }
        insert("circle_loves", "id", obj("tid", tid, "uid", uid, "dateline", now()));
        notify(n(x, "uid"), uid, tid, name(uid) + " 赞了你的动态", s(x, "message"));
        return done("点赞成功");
    }

    private JsonObject loveTimeline(Req r) {
        long tid = n(must("circle_threads", "id", r.needNum("tid"), "动态"), "id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : sorted(filter("circle_loves", l -> n(l, "tid") == tid), "id", true)) {
            out.add(obj("uid", n(l, "uid"), "name", name(n(l, "uid")), "dateline", text(n(l, "dateline")),
                    "avatar", avatar(n(l, "uid"))));
        }
        return ok(out);
    }

    private JsonObject removePost(Req r) {
        long uid = n(user(r, "uid"), "uid");
        JsonObject x = must("circle_threads", "id", r.needNum("tid"), "动态");
        if (n(x, "uid") != uid) {
            throw new Refusal(403, "只能删除自己的动态");
        }
        long tid = n(x, "id");
        t("circle_threads").remove(x);
        for (String table : new String[] {"circle_pics", "circle_comments", "circle_loves", "circle_messages"}) {
            t(table).removeIf(row -> n(row, "tid") == tid);
        }
        return done("删除成功");
    }

    private JsonObject removeComment(Req r) {
        long uid = n(user(r, "uid"), "uid");
        JsonObject c = must("circle_comments", "pid", r.needNum("pid"), "评论");
        if (n(c, "user_id") != uid) {
            throw new Refusal(403, "只能删除自己的评论");
        }
        t("circle_comments").remove(c);
        return done("删除成功");
    }

    private JsonObject circleMessages(Req r) {
        long uid = n(user(r, "uid"), "uid");
        int page = (int) r.num("page", 0), size = size(r.num("size", 10));
        List<JsonObject> all = sorted(filter("circle_messages", m -> n(m, "uid") == uid), "mid", true);
        JsonArray list = new JsonArray();
        for (JsonObject m : window(all, page, size)) {
            list.add(obj("mid", n(m, "mid"), "subject", s(m, "subject"), "message", s(m, "message"), "tid", n(m, "tid"),
                    "avatar", s(m, "avatar")));
        }
        return ok(obj("hasNext", page + size < all.size(), "list", list));
    }

    private JsonObject deleteCircleMessage(Req r) {
        long uid = n(user(r, "uid"), "uid"), mid = r.needNum("mid");
        if (!t("circle_messages").removeIf(m -> n(m, "mid") == mid && n(m, "uid") == uid)) {
            throw new Refusal(404, "消息不存在");
        }
        return done("删除成功");
    }

    private JsonObject clearCircleMessages(Req r) {
        long uid = n(user(r, "uid"), "uid"), last = r.num("last", 0);
        t("circle_messages").removeIf(m -> n(m, "uid") == uid && n(m, "mid") <= last);
        return done("已清空");
    }

    // ---- news ----

    private JsonObject newsList(Req r) {
        long type = r.needNum("type"), cid = r.needNum("cid");
        int start = (int) r.num("start", 0), size = size(r.num("size", 10));
        List<JsonObject> all = sorted(filter("news", x -> n(x, "cid") == cid && n(x, "type") == type), "create_time", true);
        JsonArray list = new JsonArray();
        for (JsonObject x : window(all, start, size)) {
            list.add(newsItem(x));
        }
        return ok(obj("hasNext", start + size < all.size(), "list", list));
    }

    /** A list row: the message as plain text. */
    private JsonObject newsItem(JsonObject x) {
        String plain = s(x, "message").replaceAll("<[^>]*>", "").trim();
        return obj("id", n(x, "id"), "title", s(x, "title"), "pic", s(x, "pic"),
                "message", plain.length() > 60 ? plain.substring(0, 60) : plain, "create_time", n(x, "create_time"));
    }

    /** The detail: the message as HTML, its pictures fitted to the given width. */
    private JsonObject newsDetail(Req r) {
        JsonObject x = must("news", "id", r.needNum("id"), "消息");
        String html = s(x, "message");
        long width = r.num("width", 0);
        if (width > 0) {
            html = html.replace("<img ", "<img style=\"max-width:" + width + "px\" ");
        }
        return ok(obj("id", n(x, "id"), "title", s(x, "title"), "pic", s(x, "pic"), "message", html,
                "create_time", n(x, "create_time")));
    }

    // ---- ads, splash, classified notices ----

    private JsonObject carousel(Req r) {
        long area = r.needNum("AreaID"), type = r.needNum("type");
        return ok(sorted(filter("ads", a -> n(a, "areaid") == area && n(a, "type") == type && n(a, "isdelete") == 0), "sortid", false));
    }

    private JsonObject clickAd(Req r) {
        JsonObject a = must("ads", "id", r.needNum("adverid"), "广告");
        a.addProperty("clicks", n(a, "clicks") + 1);
        insert("events", "id", obj("kind", "ad_click", "uid", r.num("uid", 0), "adverid", n(a, "id"), "time", now()));
        return obj("status", 200, "message", "成功", "adverid", n(a, "id"));
    }

    private List<JsonObject> liveNotices(Predicate<JsonObject> p) {
        List<JsonObject> out = filter("notices", x -> n(x, "isdelete") == 0 && n(x, "status") == 1 && p.test(x));
        out.sort(Comparator.comparingLong((JsonObject x) -> n(x, "sort")).thenComparingLong(x -> n(x, "id")).reversed());
        return out;
    }

    private JsonObject twoNotices(Req r) {
        return ok(window(liveNotices(x -> true), 0, (int) Math.max(0, r.num("amount", 2))));
    }

    private JsonObject showNotices(Req r) {
        long classify = r.needNum("classifyID");
        String cid = r.need("community_id");
        int amount = size(r.num("amount", 10)), page = (int) Math.max(1, r.num("page", 1));
        List<JsonObject> all = liveNotices(x -> n(x, "classifyid") == classify && s(x, "community_id").equals(cid));
        JsonObject reply = ok(window(all, (page - 1) * amount, amount));
        reply.addProperty("hasNext", page * amount < all.size());
        return reply;
    }

    private JsonObject noticeInfo(Req r) {
        JsonObject x = must("notices", "id", r.needNum("noticeID"), "信息");
        x.addProperty("view", n(x, "view") + 1);
        return ok(x);
    }

    private JsonObject noticeComments(Req r) {
        long nid = r.needNum("noticeID");
        must("notices", "id", nid, "信息");
        int amount = size(r.num("amount", 10)), page = (int) Math.max(1, r.num("page", 1));
        List<JsonObject> all = sorted(filter("notice_comments", c -> n(c, "noticeId") == nid && n(c, "isdelete") == 0), "id", true);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : window(all, (page - 1) * amount, amount)) {
            JsonObject e = c.deepCopy();
            e.add("images", el(filter("notice_comment_images", i -> n(i, "comment_id") == n(c, "id"))));
            JsonObject u = find("users", "uid", n(c, "userid"));
            e.add("info", obj("id", n(c, "userid"), "nick_name", u == null ? "" : s(u, "nick_name"),
                    "img", u == null ? "" : s(u, "img"), "sex", u == null ? 0 : n(u, "sex")));
            out.add(e);
        }
        JsonObject reply = ok(out);
        reply.addProperty("hasNext", page * amount < all.size());
        return reply;
    }

    private JsonObject addNoticeComment(Req r) {
        JsonObject x = must("notices", "id", r.needNum("NoticeID"), "信息");
        long uid = n(user(r, "UserID"), "uid");
        long praise = r.needNum("IsPraise");
        if (praise != 1 && praise != 2) {
            throw new Refusal(400, "请选择赞或踩");
        }
        String content = r.str("Content");
        List<Upload> pngs = r.numbered("png");
        if (content == null && pngs.isEmpty()) {
            throw new Refusal(400, "评论内容不能为空");
        }
        JsonObject c = insert("notice_comments", "id", obj("noticeId", n(x, "id"), "userid", uid,
                "content", content == null ? "" : content, "ispraise", praise, "isdelete", 0, "isrelease", 1,
                "addtime", text(now())));
        for (Upload p : pngs) {
            insert("notice_comment_images", "id", obj("comment_id", n(c, "id"), "user_id", uid,
                    "image", server.store(p.filename, p.type, p.bytes)));
        }
        String counter = praise == 1 ? "praise" : "bad";
        x.addProperty(counter, n(x, counter) + 1);
        return done("评论成功");
    }

    private JsonObject clickNotice(Req r) {
        JsonObject x = must("notices", "id", r.needNum("noticeid"), "信息");
        x.addProperty("click", n(x, "click") + 1);
        return obj("status", 200, "message", "成功", "noticeid", n(x, "id"));
    }

    private JsonObject feedback(Req r) {
        long uid = n(user(r, "u_id"), "uid");
        insert("feedback", "id", obj("uid", uid, "content", r.need("content"), "time", now()));
        return done("感谢您的反馈");
    }

    /** Each classify with its newest notices in the community, every value as text. */
    private JsonObject newsClassifys(Req r) {
        long cid = r.needNum("cid");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : sorted(filter("classifies", x -> n(x, "isdelete") == 0), "sortid", false)) {
            JsonObject e = texts(k);
            JsonArray news = new JsonArray();
            for (JsonObject x : window(liveNotices(x -> n(x, "classifyid") == n(k, "id") && n(x, "community_id") == cid), 0, 3)) {
                news.add(texts(x));
            }
            e.add("news", news);
            out.add(e);
        }
        return ok(out);
    }

    private JsonObject checkVersion(Req r) {
        String mtype = r.str("mtype") == null ? "1" : r.str("mtype");
        List<JsonObject> vs = sorted(filter("versions", v -> s(v, "mtype").equals(mtype)), "code", true);
        if (vs.isEmpty()) {
            throw new Refusal(404, "没有版本信息");
        }
        JsonObject v = vs.get(0);
        return ok(obj("code", n(v, "code"), "url", s(v, "url"), "content", s(v, "content"), "name", s(v, "name")));
    }

    // ---- repairs ----

    private JsonObject repairs(Req r) {
        long uid = n(user(r, "uid"), "uid"), cid = r.needNum("cid");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : sorted(filter("repairs", x -> n(x, "uid") == uid && n(x, "cid") == cid), "tid", true)) {
            out.add(obj("tid", n(x, "tid"), "dateline", n(x, "dateline"), "message", s(x, "message"), "processed", n(x, "processed")));
        }
        return ok(out);
    }

    private JsonObject repair(Req r) {
        long uid = n(user(r, "uid"), "uid");
        JsonObject x = must("repairs", "tid", r.needNum("tid"), "报修");
        if (n(x, "uid") != uid && !s(find("users", "uid", uid), "role").equals("staff")) {
            throw new Refusal(404, "报修不存在");
        }
        return x;
    }

    private JsonObject repairView(Req r) {
        JsonObject x = repair(r);
        JsonObject a = find("assets", "id", n(x, "assets_id"));
        JsonObject info = obj("tid", n(x, "tid"), "message", s(x, "message"), "dateline", text(n(x, "dateline")),
                "processed", n(x, "processed"), "assets_name", a == null ? "" : assetName(a));
        JsonArray comments = new JsonArray();
        for (JsonObject c : sorted(filter("repair_comments", c -> n(c, "tid") == n(x, "tid")), "id", false)) {
            JsonObject u = find("users", "uid", n(c, "uid"));
            comments.add(obj("message", s(c, "message"), "dateline", text(n(c, "dateline")),
                    "img", u == null ? "" : s(u, "img"), "nick_name", u == null ? "" : s(u, "nick_name")));
        }
        return ok(obj("info", info, "comments", comments));
    }

    private JsonObject repairPost(Req r) {
        long uid = n(user(r, "uid"), "uid"), cid = r.needNum("cid"), aid = r.num("assets_id", 0);
        must("communities", "id", cid, "社区");
        if (aid != 0 && n(must("assets", "id", aid, "房产"), "cid") != cid) {
            throw new Refusal(400, "房产不在当前社区");
        }
        if (aid != 0 && filter("asset_users", b -> n(b, "uid") == uid && n(b, "asset_id") == aid).isEmpty()) {
            throw new Refusal(403, "未绑定该房产");
        }
        insert("repairs", "tid", obj("cid", cid, "uid", uid, "assets_id", aid, "message", r.need("message"),
                "processed", 0, "dateline", now()));
        return done("报修已提交");
    }

    /** A reply; one by property staff marks the repair processed. */
    private JsonObject repairComment(Req r) {
        JsonObject x = repair(r);
        long uid = r.num("uid", 0);
        insert("repair_comments", "id", obj("tid", n(x, "tid"), "uid", uid, "message", r.need("message"), "dateline", now()));
        if (uid != n(x, "uid")) {
            x.addProperty("processed", 1);
        }
        return done("回复成功");
    }

    // ---- chat ----

    /**
     * Text (form, op send2) or file (multipart, op send). Off-envelope: `message` is an object
     * carrying the server time, and the stored file's URL for a file message. A repeated msgid
     * from the same sender is answered from the stored message.
     */
    private JsonObject chatSend(Req r) {
        JsonObject m = chatStore(r);
        JsonObject message = obj("timestamp", n(m, "timestamp"), "mid", n(m, "mid"));
        if (!s(m, "url").isEmpty()) {
            message.addProperty("url", s(m, "url"));
        }
        return obj("status", 200, "message", message);
    }

    private JsonObject chatFirstSend(Req r) {
        chatStore(r);
        return done("请求已发送");
    }

    private JsonObject chatStore(Req r) {
        long from = n(user(r, "uid"), "uid"), to = n(user(r, "fuid"), "uid");
        int type = (int) r.num("type", 0);
        long msgid = r.needNum("msgid");
        List<JsonObject> same = filter("chat_messages", m -> n(m, "uid") == from && n(m, "msgid") == msgid);
        if (!same.isEmpty()) {
            return same.get(0);
        }
        String url = "";
        String text = r.all("message").isEmpty() ? "" : r.all("message").get(0);
        if (type == 1 || type == 2) {
            Upload f = r.files.get("file");
            if (f == null || f.bytes.length == 0) {
                throw new Refusal(400, "缺少文件");
            }
            url = server.store(f.filename, f.type, f.bytes);
        } else if (text.isEmpty()) {
            throw new Refusal(400, "消息不能为空");
        }
        return storeMessage(from, to, type, msgid, text, url);
    }

    private JsonObject storeMessage(long from, long to, int type, long msgid, String text, String url) {
        String[] kinds = {text, "[图片]", "[语音]", "请求开门", "同意开门"};
        String title = name(from) + "：" + (type >= 0 && type < kinds.length ? kinds[type] : text);
        return insert("chat_messages", "mid", obj("uid", from, "fuid", to, "type", type, "msgid", msgid,
                "description", text, "url", url, "title", title, "timestamp", now(), "read", false));
    }

    /** Messages to or from the user after `last`, ascending by mid. */
    private JsonObject chatReceive(Req r) {
        long me = n(user(r, "uid"), "uid"), last = r.num("last", 0);
        JsonArray out = new JsonArray();
        for (JsonObject m : sorted(filter("chat_messages", m -> n(m, "mid") > last && (n(m, "uid") == me || n(m, "fuid") == me)), "mid", false)) {
            out.add(jmsg(m, me));
        }
        return ok(out);
    }

    /** The latest message with each partner, ascending by mid. */
    private JsonObject chatFriends(Req r) {
        long me = n(user(r, "uid"), "uid");
        Map<Long, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject m : sorted(filter("chat_messages", m -> n(m, "uid") == me || n(m, "fuid") == me), "mid", false)) {
            latest.put(n(m, "uid") == me ? n(m, "fuid") : n(m, "uid"), m);
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : sorted(new ArrayList<>(latest.values()), "mid", false)) {
            out.add(jmsg(m, me));
        }
        return ok(out);
    }

    private JsonObject jmsg(JsonObject m, long me) {
        int status = n(m, "uid") == me ? 1 : m.get("read").getAsBoolean() ? 3 : 2;
        return obj("uid", n(m, "uid"), "mid", n(m, "mid"), "msgid", n(m, "msgid"), "url", s(m, "url"), "type", n(m, "type"),
                "fuid", n(m, "fuid"), "status", status, "timestamp", n(m, "timestamp"), "description", s(m, "description"),
                "title", s(m, "title"), "path", "");
    }

    private JsonObject chatRead(Req r) {
        long msgid = r.needNum("msgid");
        List<JsonObject> ms = filter("chat_messages", m -> n(m, "msgid") == msgid);
        if (ms.isEmpty()) {
            throw new Refusal(404, "消息不存在");
        }
        ms.forEach(m -> m.addProperty("read", true));
        return done("已读");
    }

    // ---- push ----

    private JsonObject pushBind(Req r) {
        long uid = n(user(r, "uid"), "uid");
        if (r.str("client_id") == null && r.str("channel_id") == null) {
            throw new Refusal(400, "缺少参数 channel_id");
        }
        t("push_binds").removeIf(b -> n(b, "uid") == uid);
        t("push_binds").add(obj("uid", uid, "cid", r.num("cid", 0), "client_id", r.str("client_id"),
                "channel_id", r.str("channel_id"), "device_type", r.str("device_type"), "user_type", r.str("type"),
                "appcert", r.str("appcert"), "updated", now()));
        return done("绑定成功");
    }

    private JsonObject pushUnbind(Req r) {
        long uid = r.needNum("uid");
        if (!t("push_binds").removeIf(b -> n(b, "uid") == uid)) {
            throw new Refusal(404, "未绑定推送");
        }
        return done("已解绑");
    }

    // ---- state helpers ----

    private List<JsonObject> t(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private List<JsonObject> filter(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : t(table)) {
            if (p.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    private JsonObject find(String table, String key, long id) {
        for (JsonObject row : t(table)) {
            if (n(row, key) == id) {
                return row;
            }
        }
        return null;
    }

    private JsonObject must(String table, String key, long id, String what) {
        JsonObject row = find(table, key, id);
        if (row == null) {
            throw new Refusal(404, what + "不存在");
        }
        return row;
    }

    private JsonObject insert(String table, String key, JsonObject row) {
        long id = ids.computeIfAbsent(table, k -> {
            long max = 0;
            for (JsonObject x : t(table)) {
                max = Math.max(max, n(x, key));
            }
            return max;
        }) + 1;
        ids.put(table, id);
        row.addProperty(key, id);
        t(table).add(row);
        return row;
    }

    private JsonObject user(Req r, String key) {
        return must("users", "uid", r.needNum(key), "用户");
    }

    private JsonObject userByMobile(String mobile) {
        List<JsonObject> us = filter("users", u -> s(u, "mobile").equals(mobile));
        return us.isEmpty() ? null : us.get(0);
    }

    /** The user's identity in a community: the closest binding there (1 owner, 2 family), else 3. */
    private int userType(long uid, long cid) {
        long best = 3;
        for (JsonObject b : filter("asset_users", b -> n(b, "uid") == uid)) {
            JsonObject a = find("assets", "id", n(b, "asset_id"));
            if (a != null && n(a, "cid") == cid) {
                best = Math.min(best, n(b, "type"));
            }
        }
        return (int) best;
    }

    /** UserEntity for a community (-1: the user's current one). */
    private JsonObject userEntity(JsonObject u, long cid) {
        long c = cid < 0 ? n(u, "cid") : cid;
        return obj("uid", n(u, "uid"), "cid", n(u, "cid"), "nick_name", s(u, "nick_name"), "sex", n(u, "sex"),
                "signature", s(u, "signature"), "img", s(u, "img"), "user_type", userType(n(u, "uid"), c), "first_login", 0);
    }

    private String name(long uid) {
        JsonObject u = find("users", "uid", uid);
        return u == null ? "" : s(u, "nick_name");
    }

    private String avatar(long uid) {
        JsonObject u = find("users", "uid", uid);
        return u == null ? "" : s(u, "img");
    }

    private JsonObject room(long id) {
        JsonObject a = must("assets", "id", id, "房产");
        if (!"numeric".equals(s(a, "level"))) {
            throw new Refusal(400, "请选择具体的房间或车位");
        }
        return a;
    }

    /** Building, unit and room names joined: "1号楼1单元101". */
    private String assetName(JsonObject a) {
        StringBuilder sb = new StringBuilder();
        for (; a != null; a = find("assets", "id", n(a, "pid"))) {
            sb.insert(0, s(a, "name"));
        }
        return sb.toString();
    }

    private static List<JsonObject> sorted(List<JsonObject> rows, String key, boolean desc) {
        List<JsonObject> out = new ArrayList<>(rows);
        Comparator<JsonObject> c = Comparator.comparingLong(x -> n(x, key));
        out.sort(desc ? c.reversed() : c);
        return out;
    }

    private static List<JsonObject> window(List<JsonObject> rows, int from, int size) {
        int a = Math.max(0, Math.min(from, rows.size()));
        return new ArrayList<>(rows.subList(a, Math.min(rows.size(), a + Math.max(0, size))));
    }

    private static int size(long size) {
        return size <= 0 ? 10 : (int) Math.min(size, 100);
    }

    /** A row with every primitive value turned into text. */
    private static JsonObject texts(JsonObject row) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            JsonElement v = e.getValue();
            o.add(e.getKey(), v.isJsonPrimitive() ? new JsonPrimitive(v.getAsString()) : v);
        }
        return o;
    }

    static long n(JsonObject row, String key) {
        JsonElement v = row == null ? null : row.get(key);
        if (v == null || v.isJsonNull()) {
            return 0;
        }
        try {
            return v.getAsLong();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String s(JsonObject row, String key) {
        JsonElement v = row == null ? null : row.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String text(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    private static String day(long seconds) {
        return format("yyyy-MM-dd", seconds);
    }

    private static String format(String pattern, long seconds) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(seconds * 1000));
    }

    // ---- replies ----

    static JsonObject ok(Object data) {
        return obj("status", 200, "message", "成功", "data", data);
    }

    static JsonObject done(String message) {
        return obj("status", 200, "message", message);
    }

    static JsonObject fail(int status, String message) {
        return obj("status", status, "message", message);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof String) {
            return new JsonPrimitive((String) v);
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                a.add(el(x));
            }
            return a;
        }
        throw new IllegalArgumentException("not JSON: " + v);
    }
}
