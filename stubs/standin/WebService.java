// Stand-in for the app's web services (WS_User.asmx and WS_Merchant.asmx, SOAP 1.1, the calls of WSUser,
// WSVenue and WSClient) and for its update check (GET /update): a loopback HTTP server that keeps
// users, posts, check-ins, tips, comments, messages, friends and badges in memory. Reference data the
// app cannot create (areas, place types, venues with their events and badges, the update entry) is
// read from data.json beside this class. Pictures sent as Base64 are served back at GET /img/ID.
package standin;

import com.android.org.kxml2.io.KXmlParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class WebService {

    /** Delivers a push text ("id:data") to a device; set by the push stand-in. */
    public interface Pusher {
        void push(String devId, String text);
    }

    private interface Fmt {
        JSONObject of(JSONObject o) throws Exception;
    }

    private static final String NS = "http://api.venues.example/";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    // Parameter names some callers spell differently (WSUser.getUserList)
    private static final Map<String, String> ALIAS = Map.of("endId", "endID", "keyWord", "k");
    // ModifyUserInfoByField: field -> user key (Place and Homecity are handled by area())
    private static final Map<String, String> FIELDS = new LinkedHashMap<>();

    static {
        for (String f : ("Nickname=nickname MyIntroduce=bio JobName=user_vocation CompanyName=user_company "
                + "user_school=user_school Realname=user_realname Mobile=user_mobile QQIM=user_qq MsnIM=user_msn "
                + "user_website=user_website Birthday=user_birthday Gender=user_sex AreasCoord=coord").split(" ")) {
            FIELDS.put(f.split("=")[0], f.split("=")[1]);
        }
    }

    private final HttpServer server;
    private final JSONObject data;
    private final Map<Integer, JSONObject> types = new HashMap<>(); // place types by id, "p" = parent id
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> venues = new ArrayList<>();
    private final List<JSONObject> cates = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> badges = new ArrayList<>();
    private final List<JSONObject> owned = new ArrayList<>();
    private final List<JSONObject> posts = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final List<JSONObject> signs = new ArrayList<>();
    private final List<JSONObject> tips = new ArrayList<>();
    private final List<JSONObject> wants = new ArrayList<>();
    private final List<JSONObject> msgs = new ArrayList<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Set<String> friends = new HashSet<>(); // "uid,uid"
    private final Set<String> requests = new HashSet<>(); // "uid,uid"
    private final Map<String, String> joins = new HashMap<>(); // "uid,eid" -> mobile
    private final Map<Integer, byte[]> images = new HashMap<>();
    private Map<String, String> params; // parameters of the call being answered (one server thread)
    private Pusher pusher;
    private int seq = 1000;

    private WebService(int port) throws Exception {
        try (InputStream in = WebService.class.getResourceAsStream("data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (JSONObject t : list(data.getJSONArray("types"))) {
            types.put(t.getInt("i"), t);
            for (JSONObject c : list(t.getJSONArray("types"))) {
                types.put(c.getInt("i"), merge(c).put("p", t.getInt("i")));
            }
        }
        for (JSONObject v : list(data.getJSONArray("venues"))) {
            for (JSONObject c : list((JSONArray) v.remove("cates"))) {
                cates.add(c.put("vid", v.getInt("vid")));
            }
            for (JSONObject e : list((JSONArray) v.remove("events"))) {
                events.add(e.put("vid", v.getInt("vid")));
            }
            for (JSONObject b : list((JSONArray) v.remove("badges"))) {
                badges.add(b.put("vid", v.getInt("vid")));
            }
            venues.add(cate(v));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static WebService start(int port) throws Exception {
        return new WebService(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void setPusher(Pusher pusher) {
        this.pusher = pusher;
    }

    public static void main(String[] args) throws Exception {
        WebService ws = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Web service stand-in listening on http://127.0.0.1:" + ws.getPort() + "/");
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String type = "text/xml; charset=utf-8";
        int code = 200;
        byte[] out;
        try {
            if (!"POST".equals(x.getRequestMethod())) {
                type = path.equals("/update") ? "application/json; charset=utf-8" : "image/jpeg";
                out = path.equals("/update") ? data.getJSONObject("update").toString().getBytes(StandardCharsets.UTF_8)
                        : path.startsWith("/img/") ? images.get(Integer.valueOf(path.substring(5))) : null;
                if (out == null) {
                    code = 404;
                    out = new byte[0];
                }
            } else {
                String m = parse(x.getRequestBody());
                String action = x.getRequestHeaders().getFirst("SOAPAction");
                if (action != null && !action.replace("\"", "").equals(NS + m)) {
                    throw new IllegalArgumentException("SOAPAction " + action + " does not name " + m);
                }
                out = envelope("<" + m + "Response xmlns=\"" + NS + "\"><" + m + "Result>" + esc(call(m))
                        + "</" + m + "Result></" + m + "Response>");
            }
        } catch (Exception e) {
            code = 500;
            out = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(e.toString())
                    + "</faultstring></soap:Fault>");
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    // Reads a SOAP request: the method is the body's first element, its children are the parameters
    // (an xsi:nil one counts as absent). Returns the method name, trimmed.
    private String parse(InputStream in) throws Exception {
        XmlPullParser x = new KXmlParser();
        x.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        x.setInput(in, null);
        params = new HashMap<>();
        String m = null;
        int body = -1;
        for (int e = x.next(); e != XmlPullParser.END_DOCUMENT; e = x.next()) {
            if (e != XmlPullParser.START_TAG) {
                continue;
            }
            if (body < 0 && "Body".equals(x.getName())) {
                body = x.getDepth();
            } else if (body >= 0 && x.getDepth() == body + 1 && m == null) {
                m = x.getName().trim();
            } else if (body >= 0 && x.getDepth() == body + 2) {
                String name = ALIAS.getOrDefault(x.getName(), x.getName());
                String nil = x.getAttributeValue(XSI, "nil");
                String text = x.nextText();
                if (!"true".equals(nil)) {
                    params.put(name, text);
                }
            }
        }
        if (m == null) {
            throw new IllegalArgumentException("no SOAP method in the request");
        }
        return m;
    }

    private String call(String m) throws Exception {
        JSONObject u = find(users, is("uid", s("userID")));
        String me = s("userID");
        String other = s("cuserID");
        switch (m) {
            case "Login": {
                JSONObject l = find(users, o -> (me.equals(o.optString("nickname")) || me.equals(o.optString("email")))
                        && s("passWord").equals(o.optString("pw")));
                if (l == null) {
                    return "0";
                }
                if (!s("deviceId").isEmpty()) {
                    l.put("dev", s("deviceId"));
                }
                return user(l).put("session", UUID.randomUUID().toString()).toString();
            }
            case "Register": {
                if (s("nickName").isEmpty() || s("email").isEmpty() || s("passWord").isEmpty()
                        || s("areaP").isEmpty() || s("areaC").isEmpty()) {
                    return "0";
                }
                if (find(users, is("nickname", s("nickName"))) != null) {
                    return "2";
                }
                JSONObject n = rec("uid", String.valueOf(++seq), "nickname", s("nickName"), "email", s("email"),
                        "pw", s("passWord"), "avatar", "", "avatars", "", "bio", "", "point", 0);
                for (String k : FIELDS.values()) {
                    if (k.startsWith("user_")) {
                        n.put(k, "");
                    }
                }
                n.put("user_sex", "0");
                area(n, "Place", s("areaP") + "," + s("areaC"));
                area(n, "Homecity", s("areaP") + "," + s("areaC"));
                users.add(n);
                return "1";
            }
            case "GetAreas":
                return data.getJSONArray("areas").toString();
            case "GetPlaceTypes":
                return data.getJSONArray("types").toString();
            case "GetUserDetailInfoByUserID":
                return user(u).toString();
            case "ModifyUserInfoByField": {
                String f = s("field");
                if (u == null || !FIELDS.containsKey(f) && !f.equals("Place") && !f.equals("Homecity")
                        || f.equals("Nickname") && find(users, is("nickname", s("value"))) != null) {
                    return "0";
                }
                if (FIELDS.containsKey(f)) {
                    u.put(FIELDS.get(f), s("value"));
                } else {
                    area(u, f, s("value"));
                }
                return "1";
            }
            case "ModifyUserFace": {
                String url = img("uFD160");
                u.put("avatar", url).put("avatars", url);
                return url;
            }
            case "UserFeedback":
                if (s("feedbackCotent").isEmpty()) {
                    return "2";
                }
                if (find(users, is("uid", s("uid"))) == null) {
                    return "0";
                }
                feedback.add(rec("uid", s("uid"), "type", i("feedbackType"), "text", s("feedbackCotent"), "time", now()));
                return "1";
            case "GetHome":
                return page(where(posts, is("uid", me)), "wid", this::post).toString();
            case "AddWeiBo":
                if (s("body").isEmpty()) {
                    return "2";
                }
                posts.add(rec("wid", ++seq, "uid", me, "wtext", s("body"), "wtime", now(), "img", img("picture"),
                        "origin", s("machineCode"), "follownum", 0));
                return "1";
            case "FollowWeiBo": {
                JSONObject o = find(posts, is("wid", s("wid")));
                o.put("follownum", o.getInt("follownum") + 1);
                posts.add(rec("wid", ++seq, "uid", me, "wtext", s("body"), "wtime", now(), "img", "",
                        "origin", s("machineCode"), "follownum", 0, "twid", o.getInt("wid"),
                        "tnick", owner(o).getString("nickname"), "ttext", o.getString("wtext"), "timg", o.getString("img")));
                return "1";
            }
            case "GetWeiBoComments": {
                // The page before endID (0 = the newest), oldest first: DetailActivity selects the last row after a reply.
                int end = i("endID");
                List<JSONObject> l = where(comments, is("on", "w" + s("wid")).and(o -> end <= 0 || o.optInt("cid") < end));
                return arr(l.subList(Math.max(0, l.size() - size()), l.size()), this::comment).toString();
            }
            case "AddWeiBoComments":
                comments.add(rec("cid", ++seq, "on", "w" + s("wid"), "uid", me, "text", s("body"), "time", now(),
                        "origin", s("machineCode")));
                return "1";
            case "GetUserInfoBaseByUserID": {
                JSONObject c = find(users, is("uid", other));
                List<JSONObject> hs = where(signs, is("uid", other));
                List<JSONObject> ws = where(posts, is("uid", other));
                List<JSONObject> ph = where(hs, o -> !o.optString("img").isEmpty());
                List<JSONObject> fr = friendsOf(other);
                return user(c).put("isme", me.equals(other))
                        .put("isfriend", friends.contains(me + "," + other) ? 1 : requests.contains(me + "," + other) ? 3 : 2)
                        .put("history", rec("num", hs.size(), "signs", arr(last(hs, 3), this::sign)))
                        .put("miniblog", rec("num", ws.size(), "weibo", arr(last(ws, 3), this::post)))
                        .put("friend", rec("num", fr.size(), "friend", arr(fr.subList(0, Math.min(6, fr.size())), this::user)))
                        .put("photos", rec("num", ph.size(), "photos", arr(last(ph, 6), this::sign))).toString();
            }
            case "GetUserList": // type: the keyword's field, 0 nickname, 1 real name, 2 mobile
                return pages(where(users, o -> !me.equals(o.optString("uid")) && near(o)
                        && o.optString(new String[] {"nickname", "user_realname", "user_mobile"}[i("type")]).contains(s("k"))),
                        this::user).toString();
            case "AddFriend":
                requests.add(me + "," + other);
                push(other, "friend", u.getString("nickname"));
                return "1";
            case "ConfirmatoryFriend":
                if (friends.contains(me + "," + other)) {
                    return "2";
                }
                if (!requests.remove(other + "," + me)) {
                    return "0";
                }
                requests.remove(me + "," + other);
                friends.add(me + "," + other);
                friends.add(other + "," + me);
                return "1";
            case "CleanFriend":
                friends.remove(me + "," + other);
                friends.remove(other + "," + me);
                return "1";
            case "GetUserFriendList":
                return pages(friendsOf(me), this::user).toString();
            case "GetUserRequestList":
                return pages(where(users, o -> requests.contains(o.optString("uid") + "," + me)), this::user).toString();
            case "GetPointRankList": {
                List<JSONObject> l = where(users, o -> i("type") != 1 || me.equals(o.optString("uid"))
                        || friends.contains(me + "," + o.optString("uid")));
                l.sort((a, b) -> b.optInt("point") - a.optInt("point"));
                return arr(l, this::user).toString();
            }
            case "GetUserRemind": {
                // replies: what other users wrote on this user's posts and tips
                Set<String> mine = new HashSet<>();
                for (JSONObject w : where(posts, is("uid", me))) {
                    mine.add("w" + w.getInt("wid"));
                }
                for (JSONObject t : where(tips, is("uid", me))) {
                    mine.add("t" + t.getInt("sid"));
                }
                return rec("chatrequest", where(msgs, unread(me, true)).size(), "messagerequest", where(msgs, unread(me, false)).size(),
                        "friendrequest", where(users, o -> requests.contains(o.optString("uid") + "," + me)).size(),
                        "replyrequest", where(comments, o -> mine.contains(o.optString("on")) && !me.equals(o.optString("uid"))).size())
                        .toString();
            }
            case "AddMessage":
            case "AddChat": {
                if (s("body").trim().isEmpty()) {
                    return "0";
                }
                boolean chat = m.equals("AddChat");
                msgs.add(rec("id", ++seq, "uid", me, "to", other, "body", s("body"), "time", now(), "chat", chat, "read", false));
                push(other, chat ? "chat" : "msg", s("body"));
                return "1";
            }
            case "GetUserMessageList":
            case "GetUserChatList": {
                // The page before endID (0 = the newest), oldest first; what it shows the user is read.
                int end = i("endID");
                List<JSONObject> l = where(msgs, is("chat", m.equals("GetUserChatList")).and(o -> end <= 0 || o.optInt("id") < end)
                        .and(o -> me.equals(o.optString("uid")) && other.equals(o.optString("to"))
                                || other.equals(o.optString("uid")) && me.equals(o.optString("to"))));
                l = l.subList(Math.max(0, l.size() - size()), l.size());
                for (JSONObject o : l) {
                    if (me.equals(o.getString("to"))) {
                        o.put("read", true);
                    }
                }
                return arr(l, this::message).toString();
            }
            case "GetPrivateLetter":
            case "GetNoReadChatList": {
                // The newest unread message of each sender, newest first.
                Map<String, JSONObject> bySender = new LinkedHashMap<>();
                for (JSONObject o : where(msgs, unread(me, m.equals("GetNoReadChatList")))) {
                    bySender.remove(o.getString("uid"));
                    bySender.put(o.getString("uid"), o);
                }
                return pages(last(new ArrayList<>(bySender.values()), Integer.MAX_VALUE), this::message).toString();
            }
            case "GetUserBadge":
                return arr(where(owned, is("uid", me)), this::badge).toString();
            case "GetUserBadgeListByEID":
                return arr(where(owned, is("uid", me).and(is("eid", s("eid")))), this::badge).toString();
            case "exchangeShopBadge": {
                JSONObject b = find(badges, is("eid", s("eid")));
                if (b == null || u == null || b.getInt("num") <= 0) {
                    return "0";
                }
                if (u.getInt("point") < b.getInt("price")) {
                    return "2";
                }
                u.put("point", u.getInt("point") - b.getInt("price"));
                b.put("num", b.getInt("num") - 1);
                owned.add(rec("uid", me, "bid", b.getInt("bid"), "eid", b.getInt("eid"), "issend", 0, "isuse", 0));
                return "1";
            }
            case "GetShopList": {
                int t = i("type");
                return pages(where(venues, v -> near(v) && v.optString("venue").contains(s("k")) && (t == 0
                        || v.optInt("cateid") == t || types.getOrDefault(v.optInt("cateid"), new JSONObject()).optInt("p") == t)),
                        this::venue).toString();
            }
            case "GetShopInfoById":
                return venue(find(venues, is("vid", s("vid")))).toString();
            case "AddSignIn": {
                JSONObject v = find(venues, is("vid", s("placeID")));
                Predicate<JSONObject> here = is("vid", v.getString("vid"));
                int rule = where(signs, here.and(is("uid", me))).isEmpty() ? 10 : 5;
                signs.add(rec("sid", ++seq, "uid", me, "vid", v.getInt("vid"), "text", s("body"), "time", now(),
                        "img", img("picture"), "origin", s("machineCode"), "likes", 0, "rule", rule));
                u.put("point", u.getInt("point") + rule);
                return rec("venue", v.getString("venue"), "num", where(signs, here.and(is("uid", me))).size(),
                        "todaynum", where(signs, here.and(o -> o.optString("time").startsWith(today()))).size(),
                        "rule", rule, "total", u.getInt("point")).toString();
            }
            case "AddSingInRecommend": {
                JSONObject o = find(signs, is("sid", s("threadsID")));
                if (o == null) {
                    return "0";
                }
                o.put("likes", o.getInt("likes") + 1);
                return String.valueOf(o.getInt("likes"));
            }
            case "AddPlaceStrategy":
                if (s("body").isEmpty()) {
                    return "2";
                }
                tips.add(rec("sid", ++seq, "uid", me, "vid", i("placeID"), "text", s("body"), "time", now(),
                        "img", img("picture"), "origin", s("machineCode")));
                return "1";
            case "AddWantGo":
                if (s("body").isEmpty()) {
                    return "2";
                }
                wants.add(rec("uid", me, "vid", i("placeID"), "text", s("body"), "time", now()));
                return "1";
            case "AddPlace":
                if (s("place_name").isEmpty() || s("address").isEmpty() || s("coord").isEmpty()) {
                    return "0";
                }
                if (find(venues, is("venue", s("place_name"))) != null) {
                    return "2";
                }
                venues.add(cate(rec("vid", ++seq, "venue", s("place_name"), "addr", s("address"), "coord", s("coord"),
                        "cateid", i("cateid"), "areap", s("areaP"), "areac", s("areaC"), "tel", "", "shop_hours", "",
                        "special", "", "atmosphere", "", "hj_grade", "", "fw_grade", "", "zh_grade", "", "avatar", "")));
                return "1";
            case "GetStrategyList":
                return page(where(tips, params.containsKey("vid") ? is("vid", s("vid")) : is("uid", me)), "sid", this::tip).toString();
            case "GetStrategyComments":
                return page(where(comments, is("on", "t" + s("sid"))), "cid", this::comment).toString();
            case "AddStrategyRecommend":
                comments.add(rec("cid", ++seq, "on", "t" + s("sid"), "uid", me, "text", s("body"), "time", now(),
                        "origin", s("machineCode")));
                return String.valueOf(where(comments, is("on", "t" + s("sid"))).size());
            case "GetSignList": {
                Predicate<JSONObject> f = i("vid") > 0 ? is("vid", s("vid")) : is("uid", me);
                if (i("onlyPhoto") == 1) {
                    f = f.and(o -> !o.optString("img").isEmpty());
                }
                return page(where(signs, f), "sid", this::sign).toString();
            }
            case "GetShopEventList":
                return pages(where(events, is("vid", s("vid")).and(e -> i("type") == 0 || e.optInt("cateid") == i("type"))),
                        this::event).toString();
            case "getVenueBadgeList":
                return arr(where(badges, is("vid", s("vid"))), this::badge).toString();
            case "getEventCateList":
                return arr(where(cates, is("vid", s("vid"))), c -> merge(c).put("firstevent",
                        event(find(events, is("vid", s("vid")).and(is("cateid", c.getString("cateid"))))))).toString();
            case "joinEvent": {
                if (joins.containsKey(me + "," + s("iid"))) {
                    return "2";
                }
                joins.put(me + "," + s("iid"), s("mobile"));
                for (JSONObject b : where(owned, is("uid", me).and(is("eid", s("iid"))))) {
                    b.put("issend", 1);
                }
                return "1";
            }
            case "GetComePlaceUserList": {
                Map<String, JSONObject> visitors = new LinkedHashMap<>();
                for (JSONObject o : last(where(signs, is("vid", s("vid"))), Integer.MAX_VALUE)) {
                    visitors.putIfAbsent(o.getString("uid"), owner(o));
                }
                return pages(new ArrayList<>(visitors.values()), this::user).toString();
            }
            default:
                throw new IllegalArgumentException("Unknown method: " + m);
        }
    }

    // ---- reply objects, keys as the beans read them

    private JSONObject user(JSONObject u) throws Exception {
        JSONObject j = merge(u);
        j.remove("pw");
        j.remove("email");
        j.remove("dev");
        int todaypoint = 0;
        for (JSONObject o : where(signs, is("uid", u.getString("uid")).and(o -> o.optString("time").startsWith(today())))) {
            todaypoint += o.getInt("rule");
        }
        return j.put("badge", where(owned, is("uid", u.getString("uid"))).size())
                .put("tips", where(tips, is("uid", u.getString("uid"))).size()).put("todaypoint", todaypoint);
    }

    private JSONObject owner(JSONObject o) throws Exception {
        return find(users, is("uid", o.getString("uid")));
    }

    private JSONObject venue(JSONObject v) throws Exception {
        Predicate<JSONObject> here = is("vid", v.getString("vid"));
        List<JSONObject> vs = where(signs, here);
        List<JSONObject> ph = where(vs, o -> !o.optString("img").isEmpty());
        Map<String, Integer> visits = new HashMap<>();
        for (JSONObject o : vs) {
            visits.merge(o.getString("uid"), 1, Integer::sum);
        }
        int replies = 0;
        for (JSONObject t : where(tips, here)) {
            replies += where(comments, is("on", "t" + t.getInt("sid"))).size();
        }
        String mayor = visits.isEmpty() ? null : Collections.max(visits.entrySet(), Map.Entry.comparingByValue()).getKey();
        return merge(v).put("come_num", visits.size()).put("tip_num", where(tips, here).size())
                .put("want_num", where(wants, here).size()).put("comment_num", replies)
                .put("mayor", mayor == null ? new JSONObject() : user(find(users, is("uid", mayor))))
                .put("photos", rec("num", ph.size(), "photos", arr(last(ph, 6), this::sign)));
    }

    // Sign and Tip: the venue, the user over it (the user's avatar wins), the record, the venue's coord.
    private JSONObject sign(JSONObject o) throws Exception {
        JSONObject v = find(venues, is("vid", o.getString("vid")));
        return merge(v, user(owner(o)), o).put("coord", v.getString("coord"));
    }

    private JSONObject tip(JSONObject t) throws Exception {
        int n = where(comments, is("on", "t" + t.getInt("sid"))).size();
        return sign(t).put("comment_num", n).put("commend_num", n);
    }

    private JSONObject post(JSONObject w) throws Exception {
        return merge(user(owner(w)), w).put("replynum", where(comments, is("on", "w" + w.getInt("wid"))).size());
    }

    private JSONObject comment(JSONObject c) throws Exception {
        return merge(user(owner(c)), c);
    }

    private JSONObject message(JSONObject o) throws Exception {
        return merge(user(owner(o)), o);
    }

    private JSONObject event(JSONObject e) throws Exception {
        JSONObject b = find(badges, is("eid", e.getString("eid")));
        return merge(e).put("badge", b == null ? 0 : b.getInt("price"));
    }

    // A venue badge, or a badge a user owns (then with its state and how many of it the user has).
    private JSONObject badge(JSONObject x) throws Exception {
        JSONObject b = find(badges, is("bid", x.getString("bid")));
        JSONObject e = find(events, is("eid", b.getString("eid")));
        JSONObject j = merge(rec("issend", 0, "isuse", 0, "isdown", 0), b, x)
                .put("venue", find(venues, is("vid", b.getString("vid"))).getString("venue"))
                .put("isout", "true".equals(e.getString("isout")) ? 1 : 0)
                .put("startime", e.getString("start")).put("endtime", e.getString("end"));
        return x == b ? j : j.put("num", where(owned, is("uid", x.getString("uid")).and(is("bid", b.getString("bid")))).size());
    }

    // ---- store helpers

    // Sets the living ("Place") or home ("Homecity") area of a user from "provinceKey,cityKey".
    private void area(JSONObject u, String field, String keys) throws Exception {
        String[] k = keys.split(",");
        String name = "";
        for (JSONObject pr : list(data.getJSONArray("areas"))) {
            for (JSONObject c : list(pr.getJSONArray("cities"))) {
                if (pr.getString("k").equals(k[0]) && c.getString("k").equals(k[1])) {
                    name = pr.getString("n") + "-" + c.getString("n");
                }
            }
        }
        String pre = field.equals("Place") ? "stayingcity" : "hometowncity";
        u.put(pre + "AreaP", k[0]).put(pre + "AreaC", k[1]).put("user_" + pre, name);
        if (field.equals("Place")) {
            u.put("areap", k[0]).put("areac", k[1]);
        }
    }

    // Adds the category name and icon of a venue's cateid.
    private JSONObject cate(JSONObject v) throws Exception {
        JSONObject t = types.getOrDefault(v.getInt("cateid"), new JSONObject());
        return v.put("catename", t.optString("n")).put("cate_avatar", t.optString("m"));
    }

    private List<JSONObject> friendsOf(String uid) {
        return where(users, o -> friends.contains(uid + "," + o.optString("uid")));
    }

    private static Predicate<JSONObject> unread(String uid, boolean chat) {
        return is("to", uid).and(is("chat", chat)).and(is("read", false));
    }

    // Inside the leftcoord/rightcoord box ("lng,lat" corners) when given, else in city cityID (0 = any).
    private boolean near(JSONObject o) {
        String[] a = s("leftcoord").split(",");
        String[] b = s("rightcoord").split(",");
        String[] c = o.optString("coord").split(",");
        if (a.length < 2 || b.length < 2) {
            return i("cityID") == 0 || o.optString("areac").equals(s("cityID"));
        }
        return c.length == 2 && within(c[0], a[0], b[0]) && within(c[1], a[1], b[1]);
    }

    private static boolean within(String v, String a, String b) {
        double x = Double.parseDouble(v);
        double p = Double.parseDouble(a);
        double q = Double.parseDouble(b);
        return x >= Math.min(p, q) && x <= Math.max(p, q);
    }

    // Keeps a Base64 picture parameter and gives its URL here, or "" without one.
    private String img(String param) {
        if (s(param).isEmpty()) {
            return "";
        }
        images.put(++seq, Base64.getMimeDecoder().decode(s(param)));
        return "http://127.0.0.1:" + getPort() + "/img/" + seq;
    }

    private void push(String uid, String id, String text) {
        JSONObject u = find(users, is("uid", uid));
        if (pusher != null && u != null && !u.optString("dev").isEmpty()) {
            pusher.push(u.optString("dev"), id + ":" + text);
        }
    }

    // ---- paging: pageNum is the page size

    private int size() {
        return i("pageNum") > 0 ? i("pageNum") : Integer.MAX_VALUE;
    }

    // Newest first, only ids below endID when endID > 0.
    private JSONArray page(List<JSONObject> l, String id, Fmt f) throws Exception {
        int end = i("endID");
        List<JSONObject> r = where(last(l, Integer.MAX_VALUE), o -> end <= 0 || o.optInt(id) < end);
        return arr(r.subList(0, Math.min(r.size(), size())), f);
    }

    // endID as a 1-based page number (0 = the first page).
    private JSONArray pages(List<JSONObject> l, Fmt f) throws Exception {
        long from = Math.min(l.size(), (long) (Math.max(i("endID"), 1) - 1) * size());
        return arr(l.subList((int) from, (int) Math.min(l.size(), from + size())), f);
    }

    // The newest n of a list kept oldest first, newest first.
    private static List<JSONObject> last(List<JSONObject> l, int n) {
        List<JSONObject> r = new ArrayList<>(l.subList(Math.max(0, l.size() - n), l.size()));
        Collections.reverse(r);
        return r;
    }

    // ---- small helpers

    private String s(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    private int i(String name) {
        return s(name).trim().isEmpty() ? 0 : Integer.parseInt(s(name).trim());
    }

    private static Predicate<JSONObject> is(String key, Object value) {
        return o -> String.valueOf(value).equals(o.optString(key));
    }

    private static List<JSONObject> where(List<JSONObject> l, Predicate<JSONObject> f) {
        return l.stream().filter(f).collect(Collectors.toList());
    }

    private static JSONObject find(List<JSONObject> l, Predicate<JSONObject> f) {
        return l.stream().filter(f).findFirst().orElse(null);
    }

    private static JSONArray arr(List<JSONObject> l, Fmt f) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) {
            a.put(f.of(o));
        }
        return a;
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int k = 0; k < a.length(); k++) {
            l.add(a.getJSONObject(k));
        }
        return l;
    }

    private static JSONObject rec(Object... kv) throws JSONException {
        JSONObject j = new JSONObject();
        for (int k = 0; k < kv.length; k += 2) {
            j.put((String) kv[k], kv[k + 1]);
        }
        return j;
    }

    private static JSONObject merge(JSONObject... os) throws JSONException {
        JSONObject j = new JSONObject();
        for (JSONObject o : os) {
            for (String k : (Iterable<String>) o::keys) {
                j.put(k, o.get(k));
            }
        }
        return j;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String today() {
        return now().substring(0, 10);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }
}
