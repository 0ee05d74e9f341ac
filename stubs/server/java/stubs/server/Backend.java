/*
 * Stand-in for the app's HTTP backend (the real service cannot be had): the in-memory state and the
 * work of every endpoint the app calls, with the parameter names the app sends and the JSON it
 * parses. StubServer does the HTTP; this class holds accounts, profiles, follows, friends, notes,
 * topics, replies, likes, interest groups, societies, activities and sign-ups, loaded from
 * stubs/server/seed/seed.json. Callers synchronize on the instance.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;

class Backend {
    static final String HEAD = "社团社长", MGR = "社团管理", MEMBER = "社团同袍", APPLICANT = "申请中";
    static final String DEFAULT_LOGO = "pic/gray.png";
    /** Society fields: the names CorpDataActivity sends (Corp_apply/Corp_edit) -> the names Corp_info answers. */
    static final String[][] CORP_KEYS = {{"introduces", "Introduction"}, {"CorpQQ", "QqGroup"}, {"CorpMainWeb", "WebSite"},
            {"CorpWeiBo", "WeiBoAddr"}, {"GongZhongHao", "GongZhongHao"}, {"CropDate", "CopCreateDate"}, {"Country", "Country"},
            {"Province", "Province"}, {"City", "City"}, {"District", "District"}, {"ContactRemark", "ContactRemark"},
            {"Contactor", "Contactor"}, {"ContactPhone", "ContactPhone"}, {"ContactQQ", "ContactQQ"}, {"ContactWX", "ContactWX"}};

    static class User { String id, phone, password, token, nick, head, zi, hao, intro, qq, province, city, county, gender, hanfuNum; String[] hobby = new String[4]; }
    static class Friend { String from, to, remark, time; int status; }   // 1 pending, 2 friends, 3 refused
    static class Note { String from, to, content, time; boolean read; }
    static class Reply { String user, content, time; }
    static class Topic { String id, user, title, content, time, corp, hobby; int type, reads; List<String> images = new ArrayList<>();
        List<Reply> replies = new ArrayList<>(); Set<String> likes = new LinkedHashSet<>(); }
    static class Hobby { String id, name, text, logo, admin, time, last; List<String> mgrs = new ArrayList<>(); Set<String> fans = new LinkedHashSet<>(); }
    static class Corp { String id, name, logo, time; Map<String, String> info = new LinkedHashMap<>();
        Map<String, String> members = new LinkedHashMap<>(); Set<String> fans = new LinkedHashSet<>(); }
    static class SignUp { String id, user, nick, phone, hanfu, qq, pay, time; int ren; }
    static class Activity { String id, topic; boolean closed; List<SignUp> signups = new ArrayList<>(); }

    /** A request: its text parameters and its uploaded files (multipart part name -> bytes). */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String p(String name) { String v = params.get(name); return v == null ? "" : v; }
    }

    final Path seedDir, store;
    final Map<String, Function<Req, Object>> routes = new HashMap<>();
    Map<String, User> users; Set<String> follows; List<Friend> friends; List<Note> notes; Map<String, Topic> topics;
    Map<String, Hobby> hobbies; Map<String, Corp> corps; Map<String, Activity> activities; Map<String, String> sms;
    String version = "1.0";
    int nextId = 10000;   // not reset by reset(), so new ids (and upload paths) never repeat
    final Random random = new Random();
    final Map<String, String> tokens = new HashMap<>();   // user id -> token, kept across reset()

    Backend(Path seedDir, Path store) {
        this.seedDir = seedDir;
        this.store = store;
        // accounts and profiles
        on("ApiAccount/AppUserLogin", this::login);
        on("ApiAccount/AppChangePassword", this::changePassword);
        on("ApiAccount/GetPhoneChangeShotMessage", this::phoneCode);
        on("ApiAccount/AppChangePhone", this::changePhone);
        on("ApiPersonal/GetUserData", this::userData);
        on("ApiPersonal/ChangePersonalData", this::saveUserData);
        on("APICommon/AppUpdateVersion", r -> o("Version", version, "Remark", "1. 修复已知问题\n2. 优化使用体验"));
        // tongpao: follows, friends, notes
        on("ApiAccount/AppGetAllUserData", r -> userList(r, u -> true));
        on("ApiAccount/AppGetMyFocusUserData", r -> userList(r, u -> me(r) != null && follows(me(r).id, u.id)));
        on("ApiAccount/AppGetBeFocusUserData", r -> userList(r, u -> me(r) != null && follows(u.id, me(r).id)));
        on("ApiPersonal/AppGetTongPaoDataById", this::tongpao);
        on("ApiPersonal/AppFanTP", r -> fan(r, true));
        on("ApiPersonal/AppCacelFanTP", r -> fan(r, false));
        on("ApiPersonal/AppFriendToThisTP", this::addFriend);
        on("ApiPersonal/AppGetAllFriends", this::friendList);
        on("ApiPersonal/AppAccessFriend", r -> answerFriend(r, 2));
        on("ApiPersonal/AppRefuseFriend", r -> answerFriend(r, 3));
        on("ApiPersonal/AppDeleteFriend", this::deleteFriend);
        on("ApiPersonal/AppGetMessage", this::getNotes);
        on("ApiPersonal/AppLeaveMessage", this::leaveNote);
        // topics of the home and society lists
        on("ApiTopic/AppGetTopicByPage", r -> topicList(r, t -> t.corp == null && t.hobby == null && r.p("TopicType").equals("" + t.type)));
        on("ApiTopic/AppGetAllCorpTopicByPage", r -> topicList(r, t -> t.corp != null && kind(r, t)));
        on("ApiTopic/AppGetCorpTopicByPage", r -> topicList(r, t -> r.p("TopicId").equals(t.corp) && kind(r, t)));
        on("ApiTopic/AppGetTopicById", r -> topicDetail(r, "id"));
        on("ApiTopic/AppGetReplyList", r -> replies(r, "TopicId"));
        on("ApiTopic/AppReplyTopic", r -> reply(r, "TopicId"));
        on("ApiTopic/AgreeReadCountAdd", r -> like(r, "TopicId"));
        on("ApiTopic/AppPublishMainTopic", this::publishMain);
        on("ApiTopic/AppCorpPublishTopic", this::publishCorp);
        // interest groups
        on("ApiHobby/AppGetHobbyList", r -> page(r, 10, newest(hobbies.values()), h -> hobbyRow(me(r), h)));
        on("ApiHobby/AppGetHobbyByID", r -> hobbies.containsKey(r.p("hobbyId")) ? hobbyRow(me(r), hobbies.get(r.p("hobbyId"))) : fail("分类不存在"));
        on("ApiHobby/AppFocusHobby", r -> focusHobby(r, true));
        on("ApiHobby/AppUnFocusHobby", r -> focusHobby(r, false));
        on("ApiHobby/AppCreateHobby", this::createHobby);
        on("ApiHobby/AppGetHobbyTopicList", this::hobbyTopics);
        on("ApiHobby/AppHobbyTopicPublish", this::publishHobby);
        on("ApiHobby/AppGetHobbyTopicByID", r -> topicDetail(r, "hobTopId"));
        on("ApiHobby/AppGetHobbyTopicReply", r -> replies(r, "hobTopId"));
        on("ApiHobby/AppReplyHobbyTopic", r -> reply(r, "hobTopId"));
        on("ApiHobby/AppHobbyTopicPraise", r -> like(r, "hobTopId"));
        // societies
        on("ApiCorporation/AppGetMyCorporationList", r -> page(r, 100, newest(corps.values(), c -> me(r) != null && isMember(c, me(r).id)), this::corpRow));
        on("ApiCorporation/NewAppGetCorporationList", r -> page(r, 10, newest(corps.values(), c -> c.name.contains(r.p("search"))), this::corpRow));
        on("ApiCorporation/AppGetCorporationById", this::corpInfo);
        on("ApiCorporation/AppApplyCorporation", r -> saveCorp(r, true));
        on("ApiCorporation/AppChangeCorporation", r -> saveCorp(r, false));
        on("ApiCorporation/AppGetMyRole", this::myRole);
        on("ApiCorporation/AppJoinThisCorp", this::joinCorp);
        on("ApiCorporation/AppFanThisCorp", this::fanCorp);
        on("ApiCorporation/AppGetCorpMemberList", r -> members(r, false));
        on("ApiCorporation/AppGetCorpMemberAll", r -> members(r, true));
        for (String op : new String[]{"AppGiveMgr", "AppDeleteMeb", "AppGiveCorpAdmin", "AppCancelMgr", "AppAccessApply", "AppRefuseApply"})
            on("ApiCorporation/" + op, r -> manage(r, op));
        // activities and sign-ups
        on("ApiCorporation/AppGetCorpActList", this::activityList);
        on("ApiCorporation/AppJionAct", this::signUp);
        on("ApiCorporation/AppGetCorpActMebList", this::signUpList);
        on("ApiCorporation/AppActSetPay", this::setPay);
        on("ApiCorporation/AppDeleteCorpJionMeb", this::deleteSignUp);
        on("ApiCorporation/OutPutSingSheet", this::exportSheet);
        load();
    }

    void on(String path, Function<Req, Object> f) { routes.put(path.toLowerCase(Locale.ROOT), f); }

    Function<Req, Object> route(String path) { return routes.get(path.toLowerCase(Locale.ROOT)); }

    // ------------------------------------------------------------------ seed

    void load() {
        users = new LinkedHashMap<>(); follows = new LinkedHashSet<>(); friends = new ArrayList<>(); notes = new ArrayList<>();
        topics = new LinkedHashMap<>(); hobbies = new LinkedHashMap<>(); corps = new LinkedHashMap<>(); activities = new LinkedHashMap<>();
        sms = new HashMap<>();
        JSONObject s;
        try {
            s = new JSONObject(new String(Files.readAllBytes(seedDir.resolve("seed.json")), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the seed " + seedDir.resolve("seed.json"), e);
        }
        version = s.optString("version", "1.0");
        for (JSONObject j : objects(s, "users")) {
            User u = new User();
            u.id = j.optString("id"); u.phone = j.optString("phone"); u.password = j.optString("password"); u.nick = j.optString("nick");
            u.head = j.optString("head"); u.zi = j.optString("zi"); u.hao = j.optString("hao"); u.intro = j.optString("intro");
            u.qq = j.optString("qq"); u.province = j.optString("province"); u.city = j.optString("city"); u.county = j.optString("county");
            u.gender = j.optString("gender", "0"); u.hanfuNum = j.optString("hanfuNum");
            for (int i = 0; i < 4; i++) u.hobby[i] = j.optJSONArray("hobbies") == null ? "" : j.optJSONArray("hobbies").optString(i);
            u.token = tokens.computeIfAbsent(u.id, k -> UUID.randomUUID().toString().replace("-", ""));
            users.put(u.id, u);
        }
        JSONArray f = s.optJSONArray("follows");
        for (int i = 0; f != null && i < f.length(); i++) follows.add(f.optJSONArray(i).optString(0) + ">" + f.optJSONArray(i).optString(1));
        for (JSONObject j : objects(s, "friends")) {
            Friend fr = new Friend();
            fr.from = j.optString("from"); fr.to = j.optString("to"); fr.status = j.optInt("status"); fr.remark = j.optString("remark"); fr.time = j.optString("time");
            friends.add(fr);
        }
        for (JSONObject j : objects(s, "notes")) {
            Note n = new Note();
            n.from = j.optString("from"); n.to = j.optString("to"); n.content = j.optString("content"); n.read = j.optBoolean("read"); n.time = j.optString("time");
            notes.add(n);
        }
        for (JSONObject j : objects(s, "corps")) {
            Corp c = new Corp();
            c.id = j.optString("id"); c.name = j.optString("name"); c.logo = j.optString("logo"); c.time = j.optString("time");
            for (String[] k : CORP_KEYS) c.info.put(k[1], j.optJSONObject("info").optString(k[1]));
            JSONArray m = j.optJSONArray("members");
            for (int i = 0; i < m.length(); i++) c.members.put(m.optJSONArray(i).optString(0), m.optJSONArray(i).optString(1));
            c.fans.addAll(strings(j.optJSONArray("fans")));
            corps.put(c.id, c);
        }
        for (JSONObject j : objects(s, "hobbies")) {
            Hobby h = new Hobby();
            h.id = j.optString("id"); h.name = j.optString("name"); h.text = j.optString("abstract"); h.logo = j.optString("logo");
            h.admin = j.optString("admin"); h.time = j.optString("time"); h.last = h.time;
            h.mgrs.addAll(strings(j.optJSONArray("mgrs"))); h.fans.addAll(strings(j.optJSONArray("fans")));
            hobbies.put(h.id, h);
        }
        for (JSONObject j : objects(s, "topics")) {
            Topic t = new Topic();
            t.id = j.optString("id"); t.type = j.optInt("type"); t.user = j.optString("user"); t.title = j.optString("title");
            t.content = j.optString("content"); t.time = j.optString("time");
            t.corp = j.has("corp") ? j.optString("corp") : null; t.hobby = j.has("hobby") ? j.optString("hobby") : null;
            t.images.addAll(strings(j.optJSONArray("images"))); t.likes.addAll(strings(j.optJSONArray("likes")));
            for (JSONObject rj : objects(j, "replies")) {
                Reply rp = new Reply();
                rp.user = rj.optString("user"); rp.content = rj.optString("content"); rp.time = rj.optString("time");
                t.replies.add(rp);
            }
            topics.put(t.id, t);
            if (t.hobby != null && hobbies.containsKey(t.hobby)) hobbies.get(t.hobby).last = t.time;
        }
        for (JSONObject j : objects(s, "activities")) {
            Activity a = new Activity();
            a.id = j.optString("id"); a.topic = j.optString("topic"); a.closed = j.optBoolean("closed");
            for (JSONObject sj : objects(j, "signups")) {
                SignUp g = new SignUp();
                g.id = sj.optString("id"); g.user = sj.optString("user"); g.nick = sj.optString("nick"); g.phone = sj.optString("phone");
                g.hanfu = sj.optString("hanfu"); g.qq = sj.optString("qq"); g.ren = sj.optInt("ren", 1); g.pay = sj.optString("pay"); g.time = sj.optString("time");
                a.signups.add(g);
            }
            activities.put(a.id, a);
        }
    }

    static List<JSONObject> objects(JSONObject o, String key) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    static List<String> strings(JSONArray a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
        return l;
    }

    // ------------------------------------------------------------------ helpers

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    static JSONObject ok(String message) { return o("state", "success", "message", message); }

    static JSONObject fail(String message) { return o("state", "fail", "message", message); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()); }

    String newId() { return "" + (++nextId); }

    User me(Req r) {
        String token = r.p("token");
        for (User u : users.values()) if (!token.isEmpty() && token.equals(u.token)) return u;
        return null;
    }

    User user(String id) { return id == null ? null : users.get(id); }

    String nick(String id) { User u = user(id); return u == null ? "" : u.nick; }

    String head(String id) { User u = user(id); return u == null ? "" : u.head; }

    User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    /** One page ("rows" per page, "page" 1-based) of the items, each turned into JSON; past the end an empty array. */
    static <T> JSONArray page(Req r, int defaultRows, List<T> items, Function<T, JSONObject> row) {
        int rows = number(r.p("rows"), defaultRows), page = Math.max(1, number(r.p("page"), 1));
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * rows; i < items.size() && i < page * rows; i++) a.put(row.apply(items.get(i)));
        return a;
    }

    static int number(String s, int fallback) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return fallback; }
    }

    static <T> List<T> newest(Collection<T> items) { List<T> l = new ArrayList<>(items); Collections.reverse(l); return l; }

    static <T> List<T> newest(Collection<T> items, java.util.function.Predicate<T> keep) {
        List<T> l = new ArrayList<>();
        for (T t : items) if (keep.test(t)) l.add(0, t);
        return l;
    }

    /** Stores bytes under the file store as upload/<id>.<ext> and answers that relative path. */
    String save(byte[] data) {
        String ext = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? "png"
                : data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? "jpg"
                : data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' ? "gif" : "bin";
        String path = "upload/" + newId() + "." + ext;
        write(path, data);
        return path;
    }

    String saveBase64(String b64) { return save(Base64.getMimeDecoder().decode(b64.replace(' ', '+'))); }

    void write(String path, byte[] data) {
        try {
            Path p = store.resolve(path);
            Files.createDirectories(p.getParent());
            Files.write(p, data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The pictures of a multipart publish: Img0, Img1, ... in that order. */
    List<String> images(Req r) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < 20; i++) if (r.files.containsKey("Img" + i)) l.add(save(r.files.get("Img" + i)));
        return l;
    }

    // ------------------------------------------------------------------ accounts and profiles

    Object login(Req r) {
        User u = byPhone(r.p("PhoneNumber"));
        if (u == null || !u.password.equals(r.p("Password"))) return fail("账号或密码错误");
        return o("state", "success", "message", "登录成功", "Token", u.token, "NickName", u.nick, "HeadImg", u.head, "UserID", u.id);
    }

    Object changePassword(Req r) {
        User u = me(r);
        if (u == null) return fail("请先登录");
        if (!u.password.equals(r.p("oldPwd"))) return fail("原密码错误");
        if (r.p("newPwd").isEmpty()) return fail("新密码不能为空");
        u.password = r.p("newPwd");
        return ok("密码修改成功");
    }

    Object phoneCode(Req r) {
        String phone = r.p("PhoneNumber");
        if (phone.length() != 11) return fail("手机号码格式不正确");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        sms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok("验证码已发送，请注意查收");
    }

    Object changePhone(Req r) {
        User u = me(r);
        String phone = r.p("PhoneNumber"), yzm = r.p("yzm");
        if (u == null) return fail("请先登录");
        if (yzm.isEmpty() || !(yzm.equals(sms.get(phone)) || yzm.equals(sms.get(u.phone)))) return fail("验证码错误");
        if (phone.length() != 11) return fail("手机号码格式不正确");
        if (byPhone(phone) != null && byPhone(phone) != u) return fail("该手机号已被注册");
        sms.remove(phone);
        sms.remove(u.phone);
        u.phone = phone;
        return ok("手机号修改成功");
    }

    Object userData(Req r) {
        User u = me(r);
        if (u == null) return fail("请先登录");
        return o("state", "success", "UserID", u.id, "Introduction", u.intro, "HanFuNum", u.hanfuNum, "NickName", u.nick, "zi", u.zi, "hao", u.hao,
                "QQ", u.qq, "Telephone", u.phone, "Hobby1", u.hobby[0], "Hobby2", u.hobby[1], "Hobby3", u.hobby[2], "Hobby4", u.hobby[3],
                "Province", u.province, "City", u.city, "County", u.county, "Gender", u.gender, "HeadImg", u.head);
    }

    /** ChangePersonalData sends under other names than GetUserData answers: introduces, Zi, Hao, Phone, District, headImg (Base64), Sex 男/女. */
    Object saveUserData(Req r) {
        User u = me(r);
        if (u == null) return o("state", "fail", "message", "请先登录", "HeadImg", "");
        User other = byPhone(r.p("Phone"));
        if (r.p("NickName").isEmpty()) return o("state", "fail", "message", "昵称不能为空", "HeadImg", u.head);
        if (other != null && other != u) return o("state", "fail", "message", "该手机号已被使用", "HeadImg", u.head);
        if (!r.p("headImg").isEmpty()) u.head = saveBase64(r.p("headImg"));
        u.intro = r.p("introduces"); u.nick = r.p("NickName"); u.gender = "女".equals(r.p("Sex")) ? "1" : "0";
        u.zi = r.p("Zi"); u.hao = r.p("Hao"); u.qq = r.p("QQ");
        if (!r.p("Phone").isEmpty()) u.phone = r.p("Phone");
        for (int i = 0; i < 4; i++) u.hobby[i] = r.p("Hobby" + (i + 1));
        u.province = r.p("Province"); u.city = r.p("City"); u.county = r.p("District");
        return o("state", "success", "message", "同袍数据更新成功", "HeadImg", u.head);
    }

    // ------------------------------------------------------------------ tongpao: follows, friends, notes

    boolean follows(String fan, String target) { return follows.contains(fan + ">" + target); }

    String relation(User me, User u) {
        if (me == null) return "未关注";
        if (me == u) return "本人";
        boolean a = follows(me.id, u.id), b = follows(u.id, me.id);
        return a && b ? "互相关注" : a ? "已关注" : "未关注";
    }

    Object userList(Req r, java.util.function.Predicate<User> keep) {
        User me = me(r);
        return page(r, 10, newest(users.values(), u -> u != me && keep.test(u)),
                u -> o("UserID", u.id, "NickName", u.nick, "HeadImg", u.head, "zi", u.zi, "hao", u.hao, "Introduction", u.intro, "Relation", relation(me, u)));
    }

    Object tongpao(Req r) {
        User u = user(r.p("UserId"));
        if (u == null) return fail("同袍不存在");
        return o("state", "success", "UserID", u.id, "NickName", u.nick, "HeadImg", u.head, "zi", u.zi, "hao", u.hao, "Introduction", u.intro,
                "Province", u.province, "City", u.city, "Relation", relation(me(r), u));
    }

    Object fan(Req r, boolean on) {
        User me = me(r), u = user(r.p("beFanId"));
        if (me == null) return fail("请先登录");
        if (u == null) return fail("同袍不存在");
        if (me == u) return fail("不能关注自己");
        if (on && !follows.add(me.id + ">" + u.id)) return fail("已经关注过了");
        if (!on && !follows.remove(me.id + ">" + u.id)) return fail("尚未关注");
        return ok(on ? "关注成功" : "已取消关注");
    }

    Friend link(String a, String b) {
        for (Friend f : friends) if (f.from.equals(a) && f.to.equals(b) || f.from.equals(b) && f.to.equals(a)) return f;
        return null;
    }

    Object addFriend(Req r) {
        User me = me(r), u = user(r.p("FriendId"));
        if (me == null) return fail("请先登录");
        if (u == null) return fail("同袍不存在");
        if (me == u) return fail("不能添加自己为好友");
        Friend f = link(me.id, u.id);
        if (f != null && f.status == 2) return fail("你们已经是好友了");
        if (f != null && f.status == 1) return fail("已有待处理的好友申请");
        friends.remove(f);
        f = new Friend();
        f.from = me.id; f.to = u.id; f.status = 1; f.remark = r.p("Remark"); f.time = now();
        friends.add(f);
        return ok("好友申请已发送");
    }

    Object friendList(Req r) {
        User me = me(r);
        List<Friend> mine = new ArrayList<>();
        for (Friend f : friends) if (me != null && (f.to.equals(me.id) || f.status == 2 && f.from.equals(me.id))) mine.add(0, f);
        return page(r, 10, mine, f -> {
            User u = user(f.from.equals(me.id) ? f.to : f.from);
            int unread = 0;
            for (Note n : notes) if (!n.read && n.from.equals(u.id) && n.to.equals(me.id)) unread++;
            return o("UserID", u.id, "NickName", u.nick, "HeadImg", u.head, "CreateTime", f.time, "FriendStatus", f.status,
                    "zi", u.zi, "hao", u.hao, "Remark", f.remark, "MsgCount", unread);
        });
    }

    /** Accept (2) or refuse (3) the pending request that FriendId sent to the caller. */
    Object answerFriend(Req r, int status) {
        User me = me(r);
        if (me == null) return fail("请先登录");
        Friend f = link(me.id, r.p("FriendId"));
        if (f == null || f.status != 1 || !f.to.equals(me.id)) return fail("没有该好友申请");
        f.status = status;
        return ok(status == 2 ? "已通过好友申请" : "已拒绝好友申请");
    }

    Object deleteFriend(Req r) {
        User me = me(r);
        if (me == null) return fail("请先登录");
        Friend f = link(me.id, r.p("FriendId"));
        if (f == null || f.status != 2 && !f.to.equals(me.id)) return fail("你们还不是好友");
        friends.remove(f);
        return ok("已删除");
    }

    Object getNotes(Req r) {
        User me = me(r);
        String other = r.p("FromUserId");
        List<Note> l = new ArrayList<>();
        for (Note n : notes)
            if (me != null && (n.from.equals(other) && n.to.equals(me.id) || n.from.equals(me.id) && n.to.equals(other))) l.add(n);
        JSONArray a = new JSONArray();
        for (Note n : l) {
            a.put(o("SendUserId", n.from, "ReceiveUserId", n.to, "NickName", nick(n.from), "HeadImg", head(n.from), "Content", n.content, "CreateTime", n.time));
            if (n.to.equals(me.id)) n.read = true;
        }
        return a;
    }

    Object leaveNote(Req r) {
        User me = me(r);
        if (me == null) return fail("请先登录");
        if (r.p("Content").trim().isEmpty()) return fail("留言内容不能为空");
        Friend f = link(me.id, r.p("ReceiveUserId"));
        if (f == null || f.status != 2) return fail("你们还不是好友，不能留言");
        Note n = new Note();
        n.from = me.id; n.to = r.p("ReceiveUserId"); n.content = r.p("Content"); n.time = now();
        notes.add(n);
        return ok("留言成功");
    }

    // ------------------------------------------------------------------ topics, replies, likes

    /** TopicType of the society lists: "all", "zhaoji" (活动召集, type 2) or "baodao" (活动报道, type 3). */
    static boolean kind(Req r, Topic t) {
        String k = r.p("TopicType");
        return k.equals("zhaoji") ? t.type == 2 : k.equals("baodao") ? t.type == 3 : true;
    }

    static String abstractOf(Topic t) { return t.content.length() > 60 ? t.content.substring(0, 60) + "…" : t.content; }

    JSONObject withImages(JSONObject j, Topic t) {
        try {
            for (int i = 0; i < 9; i++) j.put("Image" + (i + 1), i < t.images.size() ? t.images.get(i) : "");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    Object topicList(Req r, java.util.function.Predicate<Topic> keep) {
        return page(r, 20, newest(topics.values(), keep), t -> withImages(o("TopicID", t.id, "Title", t.title, "Abstract", abstractOf(t),
                "Reply", t.replies.size(), "Praise", t.likes.size(), "NickName", nick(t.user), "HeadImg", head(t.user), "UserID", t.user,
                "CreateTime", t.time, "TopicType", "" + t.type, "IsCorp", t.corp != null ? "True" : "False",
                "CorpName", t.corp != null && corps.containsKey(t.corp) ? corps.get(t.corp).name : "", "CorpID", t.corp == null ? "" : t.corp), t));
    }

    Activity activityOf(String topicId) {
        for (Activity a : activities.values()) if (a.topic.equals(topicId)) return a;
        return null;
    }

    Object topicDetail(Req r, String idParam) {
        Topic t = topics.get(r.p(idParam));
        if (t == null) return fail("主题不存在");
        t.reads++;
        User me = me(r);
        Activity a = activityOf(t.id);
        return withImages(o("state", "success", "TopicID", t.id, "UserID", t.user, "HeadImg", head(t.user), "NickName", nick(t.user),
                "CreateTime", t.time, "Title", t.title, "Comtent", t.content, "Abstract", abstractOf(t), "TopicType", t.type,
                "IsCorp", t.corp != null ? "True" : "False", "CorpName", t.corp != null && corps.containsKey(t.corp) ? corps.get(t.corp).name : "",
                "CorpID", t.corp == null ? "" : t.corp, "IsActClose", a != null && a.closed, "DataSource", 0,
                "IsAgree", me != null && t.likes.contains(me.id), "Praise", t.likes.size(), "Reply", t.replies.size(), "ReadCount", t.reads), t);
    }

    /** Replies oldest first (floor 1 = the first reply). */
    Object replies(Req r, String idParam) {
        Topic t = topics.get(r.p(idParam));
        List<Reply> l = t == null ? new ArrayList<Reply>() : t.replies;
        return page(r, 20, l, rp -> o("NickName", nick(rp.user), "Content", rp.content, "HeadImg", head(rp.user),
                "CreateTime", rp.time, "UserID", rp.user, "Floor", l.indexOf(rp) + 1));
    }

    Object reply(Req r, String idParam) {
        User me = me(r);
        Topic t = topics.get(r.p(idParam));
        if (me == null) return fail("请先登录");
        if (t == null) return fail("主题不存在");
        if (r.p("replyText").trim().isEmpty()) return fail("回复内容不能为空");
        Reply rp = new Reply();
        rp.user = me.id; rp.content = r.p("replyText"); rp.time = now();
        t.replies.add(rp);
        return ok("回复成功");
    }

    /** A like counts once per user. */
    Object like(Req r, String idParam) {
        User me = me(r);
        Topic t = topics.get(r.p(idParam));
        if (me == null) return fail("请先登录");
        if (t == null) return fail("主题不存在");
        if (!t.likes.add(me.id)) return fail("同袍贵人多忘事，您已经赞过啦！");
        return ok("点赞成功");
    }

    Topic newTopic(Req r, User me, int type) {
        Topic t = new Topic();
        t.id = newId(); t.user = me.id; t.type = type; t.title = r.p("Title"); t.content = r.p("Comtent"); t.time = now();
        t.images.addAll(images(r));
        topics.put(t.id, t);
        return t;
    }

    Object publishMain(Req r) {
        User me = me(r);
        if (me == null) return fail("请先登录");
        if (r.p("Title").trim().isEmpty()) return fail("标题不能为空");
        newTopic(r, me, 1);
        return ok("发表成功");
    }

    /** corpKind 活动召集 makes a TopicType 2 topic and an activity of that society; 活动报道 a TopicType 3 topic. */
    Object publishCorp(Req r) {
        User me = me(r);
        Corp c = corps.get(r.p("CorpID"));
        if (me == null) return fail("请先登录");
        if (c == null) return fail("社团不存在");
        if (!HEAD.equals(c.members.get(me.id)) && !MGR.equals(c.members.get(me.id))) return fail("只有社长和管理可以发表");
        if (r.p("Title").trim().isEmpty()) return fail("标题不能为空");
        Topic t = newTopic(r, me, "活动报道".equals(r.p("corpKind")) ? 3 : 2);
        t.corp = c.id;
        if (t.type == 2) {
            Activity a = new Activity();
            a.id = newId(); a.topic = t.id;
            activities.put(a.id, a);
        }
        return ok("发表成功");
    }

    // ------------------------------------------------------------------ interest groups

    JSONObject hobbyRow(User me, Hobby h) {
        int count = 0;
        for (Topic t : topics.values()) if (h.id.equals(t.hobby)) count++;
        JSONObject j = o("ID", h.id, "Name", h.name, "Abstract", h.text, "CreateUserID", h.admin, "Logo", h.logo, "CreateTime", h.time,
                "LastTime", h.last, "IsFan", me != null && h.fans.contains(me.id), "AdminID", h.admin, "AdminName", nick(h.admin),
                "HobbyFanCount", h.fans.size(), "HobbyTopicCount", count);
        try {
            for (int i = 0; i < 4; i++) {
                String id = i < h.mgrs.size() ? h.mgrs.get(i) : "";
                j.put("Mgr" + (i + 1) + "ID", id).put("Mgr" + (i + 1) + "Name", nick(id));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    Object focusHobby(Req r, boolean on) {
        User me = me(r);
        Hobby h = hobbies.get(r.p("hobbyId"));
        if (me == null) return fail("请先登录");
        if (h == null) return fail("分类不存在");
        if (on && !h.fans.add(me.id)) return fail("同袍已关注");
        if (!on && !h.fans.remove(me.id)) return fail("同袍尚未关注");
        return ok(on ? "关注成功" : "已取消关注");
    }

    Object createHobby(Req r) {
        User me = me(r);
        if (me == null) return fail("请先登录");
        if (r.p("hobbyName").isEmpty()) return fail("请输入分类名称");
        for (Hobby h : hobbies.values()) if (h.name.equals(r.p("hobbyName"))) return fail("该分类已存在");
        Hobby h = new Hobby();
        h.id = newId(); h.name = r.p("hobbyName"); h.text = r.p("introduces"); h.admin = me.id; h.time = now(); h.last = h.time;
        h.logo = r.p("hobbyImg").isEmpty() ? DEFAULT_LOGO : saveBase64(r.p("hobbyImg"));
        h.fans.add(me.id);
        hobbies.put(h.id, h);
        return ok("创建成功");
    }

    Object hobbyTopics(Req r) {
        return page(r, 20, newest(topics.values(), t -> r.p("hobbyId").equals(t.hobby)), t -> o("ID", t.id, "Title", t.title,
                "Abstract", abstractOf(t), "Comtent", t.content, "CreateUser", nick(t.user), "CreateUserID", t.user, "HobbyID", t.hobby,
                "Thumb", t.images.isEmpty() ? "" : t.images.get(0), "PraiseCount", t.likes.size(), "ReadCount", t.reads,
                "ReplyCount", t.replies.size(), "CreateTime", t.time));
    }

    Object publishHobby(Req r) {
        User me = me(r);
        Hobby h = hobbies.get(r.p("hobbyId"));
        if (me == null) return fail("请先登录");
        if (h == null) return fail("分类不存在");
        if (r.p("Title").trim().isEmpty()) return fail("标题不能为空");
        newTopic(r, me, 0).hobby = h.id;
        h.last = now();
        return ok("发表成功");
    }

    // ------------------------------------------------------------------ societies

    static boolean isMember(Corp c, String userId) {
        String role = c.members.get(userId);
        return HEAD.equals(role) || MGR.equals(role) || MEMBER.equals(role);
    }

    List<String> withRole(Corp c, String role) {
        List<String> l = new ArrayList<>();
        for (Map.Entry<String, String> e : c.members.entrySet()) if (e.getValue().equals(role)) l.add(e.getKey());
        return l;
    }

    String nicks(List<String> ids) {
        StringBuilder b = new StringBuilder();
        for (String id : ids) b.append(b.length() > 0 ? " " : "").append(nick(id));
        return b.toString();
    }

    String location(Corp c) { return c.info.get("Province") + c.info.get("City") + c.info.get("District"); }

    JSONObject corpRow(Corp c) {
        List<String> head = withRole(c, HEAD);
        return o("Id", c.id, "corpImg", c.logo, "createTime", c.time, "corpLocation", location(c), "corpName", c.name,
                "jianjie", c.info.get("Introduction"), "corpAdmin", nicks(head), "corpAdminID", head.isEmpty() ? "" : head.get(0),
                "corpManger", nicks(withRole(c, MGR)));
    }

    /** Corp_info answers under the names CorpMainActivity and CorpDataActivity read. */
    Object corpInfo(Req r) {
        Corp c = corps.get(r.p("Id"));
        if (c == null) return fail("社团不存在");
        int acts = 0;
        for (Activity a : activities.values()) if (topics.containsKey(a.topic) && c.id.equals(topics.get(a.topic).corp)) acts++;
        JSONObject j = o("state", "success", "Id", c.id, "Name", c.name, "Logo", c.logo, "Location", location(c),
                "Admin", nicks(withRole(c, HEAD)), "Manages", nicks(withRole(c, MGR)),
                "CorpMemberCount", withRole(c, HEAD).size() + withRole(c, MGR).size() + withRole(c, MEMBER).size(),
                "CorpFansCount", c.fans.size(), "ActivatyCount", acts);
        try {
            for (Map.Entry<String, String> e : c.info.entrySet()) j.put(e.getKey(), e.getValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    /** Corp_apply (new society, the caller its 社长) and Corp_edit (社长/管理 only; CorpImg "" keeps the logo). */
    Object saveCorp(Req r, boolean apply) {
        User me = me(r);
        Corp c = apply ? new Corp() : corps.get(r.p("corpId"));
        if (me == null) return fail("请先登录");
        if (c == null) return fail("社团不存在");
        if (!apply && !HEAD.equals(c.members.get(me.id)) && !MGR.equals(c.members.get(me.id))) return fail("没有权限修改社团资料");
        if (r.p("CorpName").isEmpty()) return fail("请填写社团名称");
        c.name = r.p("CorpName");
        for (String[] k : CORP_KEYS) c.info.put(k[1], r.p(k[0]));
        if (!r.p("CorpImg").isEmpty()) c.logo = saveBase64(r.p("CorpImg"));
        if (!apply) return ok("社团资料已保存");
        c.id = newId(); c.time = now();
        if (c.logo == null) c.logo = DEFAULT_LOGO;
        c.members.put(me.id, HEAD);
        corps.put(c.id, c);
        return ok("社团申请成功");
    }

    Object myRole(Req r) {
        User me = me(r);
        Corp c = corps.get(r.p("corpId"));
        String role = me == null || c == null ? null : c.members.get(me.id);
        return o("state", "success", "data", HEAD.equals(role) ? "admin" : MGR.equals(role) ? "mgr" : MEMBER.equals(role) ? "member" : "none",
                "message", me == null ? "" : me.id);
    }

    Object joinCorp(Req r) {
        User me = me(r);
        Corp c = corps.get(r.p("CorpID"));
        if (me == null) return fail("请先登录");
        if (c == null) return fail("社团不存在");
        if (isMember(c, me.id)) return fail("同袍已是社团成员");
        if (c.members.containsKey(me.id)) return fail("已提交申请，请等待审核");
        c.members.put(me.id, APPLICANT);
        return ok("申请已提交，请等待社团审核");
    }

    Object fanCorp(Req r) {
        User me = me(r);
        Corp c = corps.get(r.p("CorpID"));
        if (me == null) return fail("请先登录");
        if (c == null) return fail("社团不存在");
        if (!c.fans.add(me.id)) return fail("同袍已关注此社团");
        return ok("关注成功");
    }

    /** Members by rank (社长, 管理, 同袍, then applicants when all=true). */
    Object members(Req r, boolean all) {
        Corp c = corps.get(r.p("CorpId"));
        List<String> ids = new ArrayList<>();
        if (c != null) {
            for (String role : new String[]{HEAD, MGR, MEMBER}) ids.addAll(withRole(c, role));
            if (all) for (String id : c.members.keySet()) if (!ids.contains(id)) ids.add(id);
        }
        return page(r, all ? 20 : 10, ids, id -> {
            User u = user(id);
            return o("UserID", id, "NickName", u.nick, "HeadImage", u.head, "zi", u.zi, "hao", u.hao, "jianjie", u.intro, "CorpRole", c.members.get(id));
        });
    }

    /** Member management (UserID, token, CorpID); only 社长 (and 管理 for 同袍 and applicants) may. */
    Object manage(Req r, String op) {
        User me = me(r);
        Corp c = corps.get(r.p("CorpID"));
        if (me == null) return fail("请先登录");
        if (c == null) return fail("社团不存在");
        String uid = r.p("UserID"), role = c.members.get(uid), mine = c.members.get(me.id);
        boolean head = HEAD.equals(mine), mgr = MGR.equals(mine);
        if (role == null) return fail("该同袍不在社团中");
        if (!head && !mgr || uid.equals(me.id)) return fail("没有权限");
        switch (op) {
            case "AppGiveMgr":
                if (!head || !MEMBER.equals(role)) return fail("没有权限");
                c.members.put(uid, MGR);
                return ok("已设为社团管理");
            case "AppDeleteMeb":
                if (!MEMBER.equals(role) && !(head && MGR.equals(role))) return fail("没有权限");
                c.members.remove(uid);
                return ok("已移出社团");
            case "AppGiveCorpAdmin":
                if (!head || !isMember(c, uid)) return fail("没有权限");
                c.members.put(uid, HEAD);
                c.members.put(me.id, MGR);
                return ok("社长已转让");
            case "AppCancelMgr":
                if (!head || !MGR.equals(role)) return fail("没有权限");
                c.members.put(uid, MEMBER);
                return ok("已解除管理");
            case "AppAccessApply":
                if (isMember(c, uid)) return fail("该同袍已是社团成员");
                c.members.put(uid, MEMBER);
                return ok("已通过申请");
            default: // AppRefuseApply
                if (isMember(c, uid)) return fail("该同袍已是社团成员");
                c.members.remove(uid);
                return ok("已拒绝申请");
        }
    }

    // ------------------------------------------------------------------ activities and sign-ups

    /** ActStatus is the activity's closed flag as a bare boolean (the app's text rewrite turns false into "false"). */
    Object activityList(Req r) {
        return page(r, 20, newest(activities.values(), a -> topics.containsKey(a.topic) && r.p("CorpId").equals(topics.get(a.topic).corp)), a -> {
            Topic t = topics.get(a.topic);
            return o("ID", a.id, "ActivityName", t.title, "CreateUserNickName", nick(t.user), "JionCount", a.signups.size(),
                    "CreateTime", t.time, "ActStatus", a.closed, "CorporationID", t.corp, "TopicID", t.id);
        });
    }

    Object signUp(Req r) {
        User me = me(r);
        Activity a = activityOf(r.p("topicId"));
        if (me == null) return fail("请先登录");
        if (a == null) return fail("该主题没有活动报名");
        if (a.closed) return fail("活动已结束");
        if (r.p("NickName").isEmpty() || r.p("Phone").length() != 11) return fail("请填写昵称和11位手机号");
        for (SignUp g : a.signups) if (g.user.equals(me.id)) return fail("同袍已报名此活动");
        SignUp g = new SignUp();
        g.id = newId(); g.user = me.id; g.nick = r.p("NickName"); g.phone = r.p("Phone"); g.hanfu = r.p("hanfu"); g.qq = r.p("QQ");
        g.ren = Math.max(1, number(r.p("RenShu"), 1)); g.pay = "未支付"; g.time = now();
        a.signups.add(g);
        return ok("报名成功");
    }

    Object signUpList(Req r) {
        Activity a = activities.get(r.p("ActId"));
        Corp c = a == null ? null : corps.get(topics.get(a.topic).corp);
        return page(r, 20, a == null ? new ArrayList<SignUp>() : a.signups, g -> {
            String role = c == null ? null : c.members.get(g.user);
            return o("ID", g.id, "UserID", g.user, "NickName", g.nick, "HeadImage", head(g.user), "Phone", g.phone, "CreateTime", g.time,
                    "ClothesStyle", g.hanfu, "CorpRole", role == null ? "非社团成员" : role, "IsPay", g.pay, "JionCount", g.ren, "QQ", g.qq);
        });
    }

    Object[] findSignUp(String id) {
        for (Activity a : activities.values()) for (SignUp g : a.signups) if (g.id.equals(id)) return new Object[]{a, g};
        return null;
    }

    Object setPay(Req r) {
        Object[] f = findSignUp(r.p("sigId"));
        if (f == null) return fail("报名记录不存在");
        ((SignUp) f[1]).pay = "yes".equals(r.p("pay")) ? "已支付" : "未支付";
        return ok("已改为" + ((SignUp) f[1]).pay);
    }

    Object deleteSignUp(Req r) {
        Object[] f = findSignUp(r.p("sigId"));
        if (f == null) return fail("报名记录不存在");
        ((Activity) f[0]).signups.remove(f[1]);
        return ok("已删除报名");
    }

    /** Writes the sign-up sheet (tab-separated text as .xls) under the file store and answers its relative path as "data". */
    Object exportSheet(Req r) {
        Activity a = activities.get(r.p("ActID"));
        if (a == null) return o("state", "fail", "message", "活动不存在", "data", "");
        StringBuilder b = new StringBuilder("\uFEFF昵称\t电话\tQQ\t形制\t人数\t支付\t报名时间\r\n");
        for (SignUp g : a.signups)
            b.append(g.nick).append('\t').append(g.phone).append('\t').append(g.qq).append('\t').append(g.hanfu).append('\t')
                    .append(g.ren).append('\t').append(g.pay).append('\t').append(g.time).append("\r\n");
        String path = "export/sheet_" + a.id + "_" + newId() + ".xls";
        write(path, b.toString().getBytes(StandardCharsets.UTF_8));
        return o("state", "success", "message", "报名表已导出", "data", path);
    }
}
