/*
 * Wraps the venue operations of one SOAP endpoint as stateless static methods. Each method builds
 * a parameter map, always adding the same versionCode and machineCode entries, sends it through
 * WSClient and parses the string reply as JSON. A JSON array becomes a list with one bean per
 * element in reply order, and a JSON object becomes a single bean. Write operations return the raw
 * reply or parse it as an int. Paged lists send Tutu.avgpage as pageNum with the caller's endID,
 * and only the category methods go through WSClient's per-user cache.
 */
package com.midelix.tutu.api;

import android.util.Log;

import com.baidu.mapapi.GeoPoint;
import com.midelix.tutu.Tutu;
import com.midelix.tutu.bean.Badge;
import com.midelix.tutu.bean.Comment;
import com.midelix.tutu.bean.Event;
import com.midelix.tutu.bean.EventCate;
import com.midelix.tutu.bean.Sign;
import com.midelix.tutu.bean.Tip;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.bean.VenueCate;
import com.midelix.tutu.bean.VenueCate1;
import com.midelix.tutu.util.DataUtil;
import com.midelix.tutu.util.LocationRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSVenue {

    /**
     * Every call here targets this address, and WSClient.server may swap its scheme and host at
     * call time.
     */
    public static final String url = "https://api.venues.example/WebServers/WS_Merchant.asmx";

    /**
     * 某中间方法，替换多个方法内部重复的代码块
     */
    private static List<Venue> fetchVenueList(Map<String, Object> params) throws Exception {
        // All four getVenueList forms end here; a GetShopList reply that is not a JSON array,
        // including an empty string, makes the JSONArray constructor throw JSONException.
        List<Venue> list = new ArrayList<Venue>();
        String venueListStr = WSClient.get("GetShopList", params, url);
        JSONArray ja = new JSONArray(venueListStr);
        for (int i = 0; i < ja.length(); i++) {
            list.add(new Venue(ja.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Keyword-and-city search without coordinates; type goes out as the caller's int.
     */
    public static List<Venue> getVenueList(String uid, String keyWord, int cityId, int avaPage, int endId, int type) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userID", uid);
        params.put("pageNum", avaPage);
        params.put("endID", endId);
        // Every request in this class carries these two fixed strings.
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        params.put("k", keyWord);
        params.put("cityID", cityId);
        // Both coordinate keys are still sent, empty, so the request always has the same parameter
        // set.
        params.put("leftcoord", "");
        params.put("rightcoord", "");
        params.put("type", type);
        return fetchVenueList(params);
    }

    public static List<Venue> getVenueList(String uid, GeoPoint cenpoint, int rangeLong, int type, int avapage, int endId) throws Exception {
        List<Venue> venueList;
        // Without a centre point the search falls back to the keyword form with an empty keyword
        // and cityID 0.
        if (cenpoint == null) {
            venueList = getVenueList(uid, "", 0, avapage, endId, type);
        } else {
            // GeoPoint stores microdegrees, so dividing by 1E6 gives degrees: a latitudeE6 of
            // 39915000 becomes 39.915.
            double lat = cenpoint.getLatitudeE6() / 1E6;
            double lng = cenpoint.getLongitudeE6() / 1E6;
            double[][] towPoint = LocationRange.GetTwoPointLocation(lat, lng, rangeLong);
            // The two rows of the returned array are passed as (x1, y1) and (x2, y2) to the
            // coordinate form.
            venueList = getVenueList(uid, avapage, endId, towPoint[0][0], towPoint[0][1], towPoint[1][0], towPoint[1][1], "", type);
        }
        return venueList;
    }

    /**
     * Same as the previous overload except that the caller's keyword is kept in both branches.
     */
    public static List<Venue> getVenueList(String uid, GeoPoint cenpoint, int rangeLong, String keyWord, int type, int avapage, int endId) throws Exception {
        List<Venue> venueList;
        if (cenpoint == null) {
            venueList = getVenueList(uid, keyWord, 0, avapage, endId, type);
        } else {
            double lat = cenpoint.getLatitudeE6() / 1E6;
            double lng = cenpoint.getLongitudeE6() / 1E6;
            double[][] towPoint = LocationRange.GetTwoPointLocation(lat, lng, rangeLong);
            venueList = getVenueList(uid, avapage, endId, towPoint[0][0], towPoint[0][1], towPoint[1][0], towPoint[1][1], keyWord, type);
        }
        return venueList;
    }

    public static List<Venue> getVenueList(String uid, int avaPage, int endId, double x1, double y1, double x2, double y2, String keyWord, int type) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userID", uid);
        params.put("pageNum", avaPage);
        params.put("endID", endId);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // Each coordinate string puts the second value first: x1 = 39.9 and y1 = 116.4 give
        // leftcoord "116.4,39.9".
        params.put("leftcoord", y1 + "," + x1);
        params.put("rightcoord", y2 + "," + x2);
        params.put("k", keyWord);
        // cityID is fixed at 0 whenever coordinates are sent.
        params.put("cityID", 0);
        params.put("type", type);
        return fetchVenueList(params);
    }

    /**
     * Keyword-only search: no coordinates, cityID 0, and type sent as the string "0" rather than
     * an int.
     */
    public static List<Venue> getVenueList(String uid, int avaPage, int endId, String keyWord) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userID", uid);
        params.put("pageNum", avaPage);
        params.put("endID", endId);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        params.put("k", keyWord);
        params.put("leftcoord", "");
        params.put("rightcoord", "");
        params.put("type", "0");
        params.put("cityID", 0);
        return fetchVenueList(params);
    }

    public static Venue getVenueDetail(int vid) throws JSONException, Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vid", vid);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // The GetShopInfoById reply must be one JSON object; anything else throws JSONException.
        return new Venue(new JSONObject(WSClient.get("GetShopInfoById", params, url)));
    }

    /**
     * Sends a sign-in for place vid and returns the server's reply unparsed.
     */
    public static String addSignIn(String sessionID, String uid, int vid, String body, byte[] photo, int signType) throws NumberFormatException, Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionID", sessionID);
        params.put("userID", uid);
        params.put("placeID", vid);
        params.put("body", body);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // Without a photo the picture key is left out of the request entirely rather than sent
        // empty.
        if (photo != null) {
            params.put("picture", DataUtil.base64ByteToString(photo));
        }
        return WSClient.get("AddSignIn", params, url);
    }

    public static String addSignInRecommend(User user, int sid) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("threadsID", sid);
        params.put("userID", user.getUid());
        params.put("sessionID", user.getSessionid());
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // sid travels under the key threadsID; uid and session both come from the User object.
        return WSClient.get("AddSingInRecommend", params, url);
    }

    /**
     * Takes the same parameters as addSignIn but calls AddPlaceStrategy and returns an int.
     */
    public static int addTip(String sessionID, String uid, int vid, String body, byte[] photo, int signType) throws NumberFormatException, Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionID", sessionID);
        params.put("userID", uid);
        params.put("placeID", vid);
        params.put("body", body);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        if (photo != null) {
            params.put("picture", DataUtil.base64ByteToString(photo));//base64Binary编码
        }
        // The reply must be a plain decimal integer; any other text throws NumberFormatException.
        return Integer.parseInt(WSClient.get("AddPlaceStrategy", params, url));
    }

    public static int addWantGo(String sessionID, String uid, int vid, String body) throws NumberFormatException, Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionID", sessionID);
        params.put("userID", uid);
        params.put("placeID", vid);
        params.put("body", body);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // Goes through WSClient.getData, which returns null on any failure, so a failed call shows
        // up here as a NumberFormatException from parsing null.
        return Integer.parseInt(WSClient.getData("AddWantGo", params, url));
    }

    /**
     * coord is forwarded as given, and areaP, areaC and cateid are sent as ints.
     */
    public static int addPlace(String sessionID, String uid, String place_name, String address, int cateid, int areaP, int areaC, String coord) throws NumberFormatException, Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionID", sessionID);
        params.put("userID", uid);
        params.put("place_name", place_name);
        params.put("address", address);
        params.put("cateid", cateid);
        params.put("areaP", areaP);
        params.put("areaC", areaC);
        params.put("coord", coord);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // Uses the same getData path as addWantGo, so a failed call also ends in
        // NumberFormatException.
        return Integer.parseInt(WSClient.getData("AddPlace", params, url));
    }

    public static boolean checkPostInfo(String info) {
        return true;
    }

    public static List<Tip> getTipsByUid(String uid, int endid) throws JSONException, Exception {
        List<Tip> list = new ArrayList<Tip>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userID", uid);
        params.put("endID", endid);
        params.put("pageNum", Tutu.avgpage);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // Same GetStrategyList method as getTipsByVid, filtered here by userID instead of vid.
        JSONArray ja = new JSONArray(WSClient.get("GetStrategyList", params, url));
        for (int i = 0; i < ja.length(); i++) {
            list.add(new Tip(ja.getJSONObject(i)));
        }
        return list;
    }

    public static List<Tip> getTipsByVid(int vid, int endid) throws JSONException, Exception {
        List<Tip> list = new ArrayList<Tip>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vid", vid);
        params.put("endID", endid);
        params.put("pageNum", Tutu.avgpage);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // Filtered by vid, and every element of the reply becomes one Tip.
        JSONArray ja = new JSONArray(WSClient.get("GetStrategyList", params, url));
        for (int i = 0; i < ja.length(); i++) {
            list.add(new Tip(ja.getJSONObject(i)));
        }
        return list;
    }

    public static List<Sign> getSignListByUid(String uid, int endid) throws Exception {
        List<Sign> list = new ArrayList<Sign>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userID", uid);
        params.put("pageNum", Tutu.avgpage);
        params.put("endID", endid);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // Plain GetSignList call; getSignAlbum reuses this method with a vid and a photo flag
        // added.
        JSONArray ja = new JSONArray(WSClient.get("GetSignList", params, url));
        for (int i = 0; i < ja.length(); i++) {
            list.add(new Sign(ja.getJSONObject(i)));
        }
        return list;
    }

    public static List<Event> getEventList(int vid, int type, int endid) throws JSONException, Exception {
        List<Event> list = new ArrayList<Event>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vid", vid);
        params.put("type", type);
        params.put("pageNum", Tutu.avgpage);
        params.put("endID", endid);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // type is passed through unchanged, while endID and pageNum page the list as elsewhere.
        JSONArray ja = new JSONArray(WSClient.get("GetShopEventList", params, url));
        for (int i = 0; i < ja.length(); i++) {
            list.add(new Event(ja.getJSONObject(i)));
        }
        return list;
    }

    public static List<Badge> getVenueBadgeList(int vid) throws JSONException, Exception {
        List<Badge> list = new ArrayList<Badge>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vid", vid);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // Unlike getShopBadge, this method sends vid as an int to a differently named server
        // method.
        JSONArray ja = new JSONArray(WSClient.get("getVenueBadgeList", params, url));
        for (int i = 0; i < ja.length(); i++) {
            list.add(new Badge(ja.getJSONObject(i)));
        }
        return list;
    }

    public static List<EventCate> getEventCateList(int vid) throws JSONException, Exception {
        List<EventCate> list = new ArrayList<EventCate>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vid", vid);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // Each element of the reply becomes one EventCate, in reply order.
        JSONArray ja = new JSONArray(WSClient.get("getEventCateList", params, url));
        for (int i = 0; i < ja.length(); i++) {
            list.add(new EventCate(ja.getJSONObject(i)));
        }
        return list;
    }

    public static String joinEvent(User user, int bid, String phone) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", phone);
        // The bid argument travels under the key iid and the phone number under mobile.
        params.put("iid", bid);
        params.put("userID", user.getUid());
        params.put("sessionID", user.getSessionid());
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        return WSClient.get("joinEvent", params, url);
    }

    public static List<User> getComePlaceUserList(int vid, int endid) throws JSONException, Exception {
        List<User> list = new ArrayList<User>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vid", vid);
        params.put("endID", endid);
        params.put("pageNum", Tutu.avgpage);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // Each element of the reply is parsed as a full User bean.
        JSONArray ja = new JSONArray(WSClient.get("GetComePlaceUserList", params, url));
        for (int i = 0; i < ja.length(); i++) {
            list.add(new User(ja.getJSONObject(i)));
        }
        return list;
    }

    /**
     * 获取商家签到图片相册，只获取有拍照的
     */
    public static List<Sign> getSignAlbum(User user, int vid, int endid) throws JSONException, Exception {
        List<Sign> list = new ArrayList<Sign>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userID", user.getUid());
        params.put("vid", vid);
        params.put("endID", endid);
        params.put("pageNum", Tutu.avgpage);
        // The request differs from getSignListByUid by adding vid and this flag, sent as the int
        // 1.
        params.put("onlyPhoto", 1);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        JSONArray ja = new JSONArray(WSClient.get("GetSignList", params, url));
        for (int i = 0; i < ja.length(); i++) {
            list.add(new Sign(ja.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Flattens the two-level GetPlaceTypes tree into parallel arrays held by one VenueCate.
     */
    public static VenueCate getVenueCateInfo(User user, boolean isRefresh) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // Cached per user under the key GetPlaceTypes, so this method and getVenueCateInfo1 share
        // one cache entry; isRefresh forces a network call whose reply is inserted into the cache.
        String backStr = WSClient.get(user, "GetPlaceTypes", params, url, isRefresh);
        Log.d("getVenueCateInfo", "商家分类信息:" + backStr);
        JSONArray ja = new JSONArray(backStr);
        Log.d("getVenueCateInfo", "长度：" + ja.length());
        // Index i of each top-level array and row i of each child array describe the same
        // category.
        String[] cateNameArray = new String[ja.length()];
        String[] cateKeyArray = new String[ja.length()];
        String[] catePicArray = new String[ja.length()];
        String[][] childsCateNameArray = new String[ja.length()][];
        String[][] childsCateKeyArray = new String[ja.length()][];
        String[][] childsCatePicArray = new String[ja.length()][];
        for (int i = 0; i < ja.length(); i++) {
            //第一层
            cateNameArray[i] = ja.getJSONObject(i).getString("n");
            // Each category object needs the string fields n, i and m and a types array; a missing
            // one makes the JSON getters throw JSONException.
            cateKeyArray[i] = ja.getJSONObject(i).getString("i");
            catePicArray[i] = ja.getJSONObject(i).getString("m");
            //第二层
            JSONArray jaa = ja.getJSONObject(i).getJSONArray("types");
            // Child arrays are sized per category, so rows differ in length: a first category with
            // three types gives childsCateNameArray[0] a length of 3, while another row may be
            // empty.
            String[] childName = new String[jaa.length()];
            String[] childKey = new String[jaa.length()];
            String[] childPic = new String[jaa.length()];
            for (int j = 0; j < jaa.length(); j++) {
                childName[j] = jaa.getJSONObject(j).getString("n");
                childKey[j] = jaa.getJSONObject(j).getString("i");
                childPic[j] = jaa.getJSONObject(j).getString("m");
            }
            childsCateNameArray[i] = childName;
            childsCateKeyArray[i] = childKey;
            childsCatePicArray[i] = childPic;
        }
        // The bean is filled only after every category has parsed, so a parse error returns
        // nothing partial.
        VenueCate cateInfo = new VenueCate();
        cateInfo.setCateKeyArray(cateKeyArray);
        cateInfo.setCateNameArray(cateNameArray);
        cateInfo.setCatePicArray(catePicArray);
        cateInfo.setChildsCateKeyArray(childsCateKeyArray);
        cateInfo.setChildsCateNameArray(childsCateNameArray);
        cateInfo.setChildsCatePicArray(childsCatePicArray);
        return cateInfo;
    }

    public static List<VenueCate1> getVenueCateInfo1(User user, boolean isRefresh) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // Reads the same cached GetPlaceTypes reply as getVenueCateInfo but hands each category
        // object whole to VenueCate1.
        String backStr = WSClient.get(user, "GetPlaceTypes", params, url, isRefresh);
        JSONArray ja = new JSONArray(backStr);
        List<VenueCate1> list = new ArrayList<VenueCate1>();
        for (int i = 0; i < ja.length(); i++) {
            list.add(new VenueCate1(ja.getJSONObject(i)));
        }
        return list;
    }

    public static List<Badge> getShopBadge(String vid) throws JSONException, Exception {
        List<Badge> list = new ArrayList<Badge>();
        Map<String, Object> params = new HashMap<String, Object>();
        // Here vid is a String, unlike the int vid of getVenueBadgeList, and the server method is
        // GetShopBadge.
        params.put("vid", vid);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        JSONArray ja = new JSONArray(WSClient.get("GetShopBadge", params, url));
        for (int i = 0; i < ja.length(); i++) {
            list.add(new Badge(ja.getJSONObject(i)));
        }
        return list;
    }

    public static List<Comment> getTipComment(int sid, int endId) throws JSONException, Exception {
        List<Comment> list = new ArrayList<Comment>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sid", sid);
        params.put("pageNum", Tutu.avgpage);
        params.put("endID", endId);
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // Fetches the comment page for tip sid, paged by pageNum and endID like the other lists.
        String result = WSClient.get("GetStrategyComments", params, url);
        JSONArray ja = new JSONArray(result);
        for (int i = 0; i < ja.length(); i++) {
            list.add(new Comment(ja.getJSONObject(i)));
        }
        return list;
    }

    public static int addTipComment(User user, int sid, String text) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sid", sid);
        params.put("userID", user.getUid());
        params.put("body", text);
        params.put("sessionID", user.getSessionid());
        params.put("versionCode", "0.1");
        params.put("machineCode", "android");
        // The AddStrategyRecommend reply must be a decimal integer, or Integer.parseInt throws
        // NumberFormatException.
        return Integer.parseInt(WSClient.get("AddStrategyRecommend", params, url));
    }
}
