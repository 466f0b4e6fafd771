/*
 * Wraps the remote user service for the app: each public static method builds a fresh parameter
 * map, sends one named operation through WSClient.get to the single endpoint in url, and turns the
 * text reply into beans, a list of beans, an int or the raw string. Every request carries the
 * fixed versionCode "0.1" and machineCode "android". Calls that act for a logged-in account take
 * its uid and session id from the User bean. The only state shared is the endpoint constant, so
 * methods can be called in any order. Every network, number or JSON failure goes up to the caller
 * as an exception.
 */
package com.midelix.tutu.api;

import android.util.Log;

import com.baidu.mapapi.GeoPoint;
import com.midelix.tutu.Tutu;
import com.midelix.tutu.bean.Area;
import com.midelix.tutu.bean.Badge;
import com.midelix.tutu.bean.Comment;
import com.midelix.tutu.bean.ExtUser;
import com.midelix.tutu.bean.Message;
import com.midelix.tutu.bean.Notice;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.bean.Weibo;
import com.midelix.tutu.util.DataUtil;
import com.midelix.tutu.util.LocationRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WS_User
 */

public class WSUser {

	/**
	 * Endpoint shared by every request below. It is passed as the third argument of each
	 * WSClient.get call.
	 */
	private final static String url = "https://api.service.example/WebServers/WS_User.asmx";

	// Login(用户登陆)
	public static User login(String username, String password, String devId)
			throws Exception {
		// Sends the credentials with the device id and a fixed device type. The JSON reply is then
		// read into a User.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", username);
		params.put("passWord", password);
		params.put("deviceId", devId);
		params.put("deviceType", "android");
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		// The reply must be a JSON object text: an array or a non-JSON reply makes the JSONObject
		// constructor throw JSONException, and no User is built.
		result = WSClient.get("Login", params, url);
		return new User(new JSONObject(result));
	}

	// LoginOut(用户退出)
	public static int loginOut(String username) throws Exception {
		// Sends only the user id; no session id goes with the request.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", username);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("LoginOut", params, url);
		// The reply is read as a decimal int, so a reply like " 1" with spaces or an empty reply
		// throws NumberFormatException rather than returning a code.
		return Integer.parseInt(result);
	}

	// getExtUser(获取用户详细信息)
	public static ExtUser getExtUser(User user) throws JSONException, Exception {
		// Looks up the full profile by the User's uid alone, with no session id, and reads the
		// JSON object reply into an ExtUser.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", user.getUid());
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("GetUserDetailInfoByUserID", params, url);
		return new ExtUser(new JSONObject(result));
	}

	/**
	 * Reads the remind counts for a user with "GetUserRemind", sending only the uid. getUserRemind
	 * below calls the same operation but also sends the session id.
	 */
	public static Notice getNotice(User user) throws JSONException, Exception {
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", user.getUid());
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("GetUserRemind", params, url);
		return new Notice(new JSONObject(result));
	}

	// SetExtUser(编辑用户详细信息)
	public static int setExtUser(String sessionid, String uid, String key,
			String value) throws NumberFormatException, Exception {
		// Changes one profile field chosen by name, so a single call can change any field the
		// server accepts under "field". The int reply is parsed as in loginOut.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionID", sessionid);
		params.put("userID", uid);
		params.put("field", key);
		params.put("value", value);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("ModifyUserInfoByField", params, url);
		// A non-numeric reply throws NumberFormatException, which the signature declares.
		return Integer.parseInt(result);
	}

	// 用户注册
	public static int userRegister(String username, String password,
			String email, int province, int city) throws NumberFormatException,
			Exception {
		// Creates an account. It needs no session id because none exists yet.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nickName", username);
		params.put("passWord", password);
		params.put("email", email);
		// Appending "" turns the int area ids into strings, so province 11 is sent as "11". Other
		// int parameters in this class go into the map as Integer objects.
		params.put("areaP", province + "");
		params.put("areaC", city + "");
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("Register", params, url);
		// The result code is the server reply parsed as an int.
		return Integer.parseInt(result);
	}

	// 用户反馈
	public static int userFeedBack(User user, int feedbackType,
			String feedbackContent) throws NumberFormatException, Exception {
		// The user id is sent under "uid" here, not "userID" as in most other calls.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", user.getUid());
		params.put("sessionID", user.getSessionid());
		// feedbackType goes in as an Integer object, not as a string.
		params.put("feedbackType", feedbackType);
		params.put("feedbackCotent", feedbackContent);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("UserFeedback", params, url);
		// A non-numeric reply throws NumberFormatException.
		return Integer.parseInt(result);
	}

	// 获得地区信息
	public static Area getAreaInfo(User user, boolean isRefresh)
			throws Exception {
		// Fetches the whole province and city tree in one request with no user fields. The user
		// and isRefresh arguments are not read.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		String backStr = WSClient.get("GetAreas", params, url);
		Log.d("getAreaInfo", "地区信息:" + backStr);
		// The reply must be a JSON array with one object per province, or this throws
		// JSONException before any arrays are built.
		JSONArray ja = new JSONArray(backStr);
		Log.d("getAreaInfo", "长度：" + ja.length());
		// 省份名称
		String[] provinceArrayName = new String[ja.length()];
		// 省份缩写
		String[] provinceArrayKey = new String[ja.length()];
		// 省份坐标
		String[] provinceArrayCoord = new String[ja.length()];
		// 省份下城市名称
		String[][] provinceArrayCitysName = new String[ja.length()][];
		// 省份下城市缩写
		String[][] provinceArrayCitysKey = new String[ja.length()][];
		// 省份下城市坐标
		String[][] provinceArrayCitysCoord = new String[ja.length()][];
		// Fills six parallel arrays that share index i. For each province, "n", "k" and "g" go
		// into the name, key and coordinate arrays. Any missing key throws, so the method never
		// returns a half-built Area.
		for (int i = 0; i < ja.length(); i++) {
			provinceArrayName[i] = ja.getJSONObject(i).getString("n");
			provinceArrayKey[i] = ja.getJSONObject(i).getString("k");
			provinceArrayCoord[i] = ja.getJSONObject(i).getString("g");
			// Each province's "cities" array gives a second index j. After the loop,
			// provinceArrayCitysName[i][j] is city j of province i. For example, if the second
			// province lists 3 cities, then provinceArrayCitysName[1].length is 3.
			JSONArray jaa = ja.getJSONObject(i).getJSONArray("cities");
			String[] citysArrayName = new String[jaa.length()];
			String[] citysArrayKey = new String[jaa.length()];
			String[] citysArrayCoord = new String[jaa.length()];
			for (int j = 0; j < jaa.length(); j++) {
				citysArrayName[j] = jaa.getJSONObject(j).getString("n");
				citysArrayKey[j] = jaa.getJSONObject(j).getString("k");
				citysArrayCoord[j] = jaa.getJSONObject(j).getString("g");
			}
			// The jagged rows take the city arrays as they are, so rows can differ in length and a
			// province with no cities gets a zero-length row.
			provinceArrayCitysName[i] = citysArrayName;
			provinceArrayCitysKey[i] = citysArrayKey;
			provinceArrayCitysCoord[i] = citysArrayCoord;
		}
		// The Area is built only after every province has parsed.
		Area areaInfo = new Area();
		areaInfo.setProvinceArrayName(provinceArrayName);
		areaInfo.setProvinceArrayKey(provinceArrayKey);
		areaInfo.setProvinceArrayCoord(provinceArrayCoord);
		areaInfo.setProvinceArrayCitysName(provinceArrayCitysName);
		areaInfo.setProvinceArrayCitysKey(provinceArrayCitysKey);
		areaInfo.setProvinceArrayCitysCoord(provinceArrayCitysCoord);
		return areaInfo;
	}

	// 修改用户头像
	public static String uploadAvater(User user, byte[] avater)
			throws Exception {
		// Uploads a new avatar image and returns the raw server reply without parsing it.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", user.getUid());
		params.put("sessionID", user.getSessionid());
		// The image bytes go into the request as text made by DataUtil.base64ByteToString, under
		// the key "uFD160".
		params.put("uFD160", DataUtil.base64ByteToString(avater));
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		Log.d("uploadAvater", "数据:" + params.get("uFD160"));
		result = WSClient.get("ModifyUserFace", params, url);

		// The reply is returned as it is, so callers must read success from the string themselves.
		return result;
	}

	// 获得主页内容
	public static List<Weibo> getHome(User user, String type, int endid,
			boolean refresh) throws Exception {
		// Loads one page of home feed items. This overload passes the user and the refresh flag
		// through the five-argument WSClient.get.
		List<Weibo> list = new ArrayList<Weibo>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", user.getUid());
		params.put("type", type);
		// The page size is always Tutu.avgpage. The caller picks only the page boundary, through
		// endID.
		params.put("pageNum", Tutu.avgpage);
		// endID tells the server where the previous page stopped. The value is whatever the caller
		// passes.
		params.put("endID", endid);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		// Each element of the JSON array reply becomes one Weibo, in server order. An empty array
		// gives an empty list.
		JSONArray ja = new JSONArray(WSClient.get(user, "GetHome", params, url,
				refresh));
		for (int i = 0; i < ja.length(); i++) {
			list.add(new Weibo(ja.getJSONObject(i)));
		}
		return list;

	}

	// 获得主页内容
	public static List<Weibo> getHome(User user, String type, int endid)
			throws Exception {
		// Same request and parsing as the overload above, but it goes through the three-argument
		// WSClient.get with no user or refresh flag.
		List<Weibo> list = new ArrayList<Weibo>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", user.getUid());
		params.put("type", type);
		params.put("pageNum", Tutu.avgpage);
		params.put("endID", endid);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		// A reply that is not a JSON array throws JSONException, so the caller gets no partial
		// list.
		JSONArray ja = new JSONArray(WSClient.get("GetHome", params, url));
		for (int i = 0; i < ja.length(); i++) {
			list.add(new Weibo(ja.getJSONObject(i)));
		}
		return list;

	}

	// 获取用户
	public static User getUserDetail(String uid, String cuid)
			throws JSONException, Exception {
		// Fetches one user's base profile. uid is sent as "userID" and cuid as "cuserID".
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", uid);
		params.put("cuserID", cuid);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("GetUserInfoBaseByUserID", params, url);
		return new User(new JSONObject(result));
	}

	// 获得用户列表(私有)
	private static void setUserList(List<User> list,
			Map<String, Object> params) throws Exception {
		// Shared by all getUserList overloads. It fills the caller's list in place instead of
		// returning a new one.
		String userListStr = WSClient.get("GetUserList", params, url);
		JSONArray ja = new JSONArray(userListStr);
		// The list is cleared only after the request and the array parse succeed, so a network or
		// JSON failure leaves the caller's old entries in place. If a User constructor throws
		// inside the loop, the list is left partly filled.
		list.clear();
		for (int i = 0; i < ja.length(); i++) {
			list.add(new User(ja.getJSONObject(i)));
		}
	}

	// 获得用户列表
	public static void getUserList(List<User> list, String uid, int avaPage,
			int endId, int online) throws Exception {
		// Plain paging request with no area filter. The page boundary is sent under the key
		// "endId".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", uid);
		params.put("pageNum", avaPage);
		params.put("endId", endId);
		params.put("online", online);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		setUserList(list, params);
	}

	// 获得用户列表(坐标范围)
	public static void getUserList(List<User> list, String uid, int avaPage,
			int endId, double x1, double y1, double x2, double y2, int online)
			throws Exception {
		// Asks for users inside a box given by two corner points. Empty "type" and "k" values are
		// sent with it.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", uid);
		params.put("pageNum", avaPage);
		params.put("endID", endId);
		params.put("online", online);
		// "type" and "k" are sent as empty strings, not left out.
		params.put("type", "");
		params.put("k", "");
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		// Each corner is written latitude-like value first: with x1 = 116.3 and y1 = 39.9,
		// leftcoord becomes "39.9,116.3". The second corner is built from y2 and x2 the same way.
		params.put("leftcoord", y1 + "," + x1);
		params.put("rightcoord", y2 + "," + x2);
		setUserList(list, params);
	}

	// 获得用户列表(用于自定义范围)
	public static void getUserList(List<User> list, String uid,
			GeoPoint cenpoint, int rangeLong, int avapage, int endId, int online)
			throws Exception {
		// With no centre point, this falls back to the plain paged list and rangeLong is ignored.
		if (cenpoint == null) {
			getUserList(list, uid, avapage, endId, online);
		} else {
			// GeoPoint stores degrees times one million, so a latitudeE6 of 39900000 gives 39.9.
			double lat = cenpoint.getLatitudeE6() / 1E6;
			double lng = cenpoint.getLongitudeE6() / 1E6;
			// LocationRange.GetTwoPointLocation gets the centre and rangeLong. Its two result rows
			// are used as the two box corners.
			double[][] towPoint = LocationRange.GetTwoPointLocation(lat, lng,
					rangeLong);
			// towPoint[0][0] and towPoint[0][1] become x1 and y1, and row 1 becomes x2 and y2. The
			// box overload then sends y before x in each corner string.
			getUserList(list, uid, avapage, endId, towPoint[0][0],
					towPoint[0][1], towPoint[1][0], towPoint[1][1], online);
		}

	}

	// 获得用户列表(用于搜索)
	public static void getUserList(List<User> list, String uid, int avaPage,
			int endId, String keyWord) throws Exception {
		// Keyword search over users, filled into the caller's list through setUserList.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", uid);
		params.put("pageNum", avaPage);
		params.put("endId", endId);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		// An empty keyword is left out, so the request becomes a plain paged listing. A null
		// keyword fails the equals test and is put into the map as null.
		if (!"".equals(keyWord)) {
			params.put("keyWord", keyWord);
		}
		setUserList(list, params);
	}

	// 获得微博评论
	public static List<Comment> getWeiboComment(int wid, int endId)
			throws JSONException, Exception {
		// Loads one page of comments for the feed item wid. It needs no user or session id.
		List<Comment> list = new ArrayList<Comment>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("wid", wid);
		params.put("pageNum", Tutu.avgpage);
		params.put("endID", endId);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		// The reply must be a JSON array. Each element becomes one Comment, in order.
		String result = WSClient.get("GetWeiBoComments", params, url);
		JSONArray ja = new JSONArray(result);
		for (int i = 0; i < ja.length(); i++) {
			list.add(new Comment(ja.getJSONObject(i)));
		}
		return list;
	}

	// 添加微博评论
	public static String addWeiBoComment(User user, int wid, String text)
			throws Exception {

		// Posts a comment as the given user with that user's session id. It returns the raw reply.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("wid", wid);
		params.put("userID", user.getUid());
		params.put("body", text);
		params.put("sessionID", user.getSessionid());
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("AddWeiBoComments", params, url);
		return result;
	}

	// 添加好友
	public static boolean addFriend(User user, String uid) throws Exception {
		// Sends a friend request from the given user to uid.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", user.getUid());
		params.put("cuserID", uid);
		params.put("sessionID", user.getSessionid());
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("AddFriend", params, url);
		// Only an exact reply of "1" counts as success. Any other text, including "1 " or an empty
		// reply, returns false.
		if ("1".equals(result)) {
			return true;
		} else {
			return false;
		}
	}

	// 查询好友
	public static List<User> getFriendList(String uid) throws JSONException,
			Exception {
		// Always asks for the first page (endID 0) of at most Tutu.avgpage friends, so this method
		// cannot reach later pages.
		List<User> list = new ArrayList<User>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", uid);
		// endID is fixed at 0 here, not taken from the caller.
		params.put("endID", 0);
		params.put("pageNum", Tutu.avgpage);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		JSONArray ja = new JSONArray(WSClient.get("GetUserFriendList", params,
				url));
		for (int i = 0; i < ja.length(); i++) {
			list.add(new User(ja.getJSONObject(i)));
		}
		return list;
	}

	// 发布微博
	public static int addMiniBlog(String sessionID, String uid, String body,
			byte[] photo, int isTip, int isPiny) throws NumberFormatException,
			Exception {
		// Posts a new feed item. isTip and isPiny go in as Integer objects. The int result is
		// parsed from the reply.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionID", sessionID);
		params.put("userID", uid);
		params.put("body", body);
		params.put("isTip", isTip);
		params.put("isPiny", isPiny);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		// The picture parameter is added only when photo bytes are given. A null photo sends a
		// text-only post.
		if (photo != null) {
			params.put("picture", DataUtil.base64ByteToString(photo));
		}
		result = WSClient.get("AddWeiBo", params, url);
		return Integer.parseInt(result);
	}

	// 发送短信
	public static String addMessage(User user, String uid, String body)
			throws Exception {
		// Sends a private message from the given user to uid. It returns the raw reply.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionID", user.getSessionid());
		params.put("cuserID", uid);
		params.put("userID", user.getUid());
		params.put("body", body);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("AddMessage", params, url);
		return result;
	}

	// 获取短信列表
	public static List<Message> getMessageList(User user, String uid, int endid)
			throws JSONException, Exception {
		// Loads one page of messages exchanged with uid, starting after endid.
		List<Message> list = new ArrayList<Message>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionID", user.getSessionid());
		params.put("cuserID", uid);
		params.put("userID", user.getUid());
		params.put("endID", endid);
		params.put("pageNum", Tutu.avgpage);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		JSONArray ja = new JSONArray(WSClient.get("GetUserMessageList", params,
				url));
		for (int i = 0; i < ja.length(); i++) {
			list.add(new Message(ja.getJSONObject(i)));
		}
		return list;
	}

	// 获取未读短信列表
	public static List<Message> getUnMessageList(User user)
			throws JSONException, Exception {
		// Always asks for the first page of unread private letters (endID 0), up to Tutu.avgpage
		// items.
		List<Message> list = new ArrayList<Message>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", user.getUid());
		params.put("sessionID", user.getSessionid());
		params.put("endID", 0);
		params.put("pageNum", Tutu.avgpage);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		String result = WSClient.get("GetPrivateLetter", params, url);
		JSONArray ja = new JSONArray(result);
		for (int i = 0; i < ja.length(); i++) {
			list.add(new Message(ja.getJSONObject(i)));
		}
		return list;
	}

	// 获取未读短信(对话)列表
	public static List<Message> getUnChatList(User user) throws JSONException,
			Exception {
		// Like getUnMessageList but calls "GetNoReadChatList". It also always asks for the first
		// page.
		List<Message> list = new ArrayList<Message>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", user.getUid());
		params.put("sessionID", user.getSessionid());
		params.put("endID", 0);
		params.put("pageNum", Tutu.avgpage);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		String result = WSClient.get("GetNoReadChatList", params, url);
		JSONArray ja = new JSONArray(result);
		for (int i = 0; i < ja.length(); i++) {
			list.add(new Message(ja.getJSONObject(i)));
		}
		return list;
	}

	// 获取好友请求列表
	public static List<User> getUserRequestList(User user, boolean isrefresh)
			throws JSONException, Exception {
		// Loads the first page of pending friend requests. The refresh flag goes to the
		// five-argument WSClient.get together with the user.
		List<User> list = new ArrayList<User>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", user.getUid());
		params.put("endID", 0);
		params.put("pageNum", Tutu.avgpage);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		// The raw reply is printed to standard output before it is parsed.
		String result = WSClient.get(user, "GetUserRequestList", params, url,
				isrefresh);
		System.out.println(result);
		JSONArray ja = new JSONArray(result);
		for (int i = 0; i < ja.length(); i++) {
			list.add(new User(ja.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * Accepts a friend request from uid for the given user through "ConfirmatoryFriend" and
	 * returns the raw reply.
	 */
	public static String friendAccept(User user, String uid) throws Exception {
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", user.getUid());
		params.put("cuserID", uid);
		params.put("sessionID", user.getSessionid());
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("ConfirmatoryFriend", params, url);
		return result;
	}

	// 扩展用户搜索(城市)
	public static List<ExtUser> searchUser(String uid, int type, String k,
			int cityId, int endid, int online) throws JSONException, Exception {
		// Searches extended profiles in one city. The same "GetUserList" operation as setUserList
		// is used, but each element is read into an ExtUser instead of a User.
		List<ExtUser> list = new ArrayList<ExtUser>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", uid);
		params.put("type", type);
		// The location overload below passes 0 here when it has no centre point.
		params.put("cityID", cityId);
		params.put("k", k);
		params.put("endID", endid);
		params.put("online", online);
		params.put("pageNum", Tutu.avgpage);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		JSONArray ja = new JSONArray(WSClient.get("GetUserList", params, url));
		for (int i = 0; i < ja.length(); i++) {
			list.add(new ExtUser(ja.getJSONObject(i)));
		}
		return list;
	}

	// 扩展用户搜索(自定义范围)
	public static List<ExtUser> searchUser(String uid, int type, String k,
			GeoPoint cenpoint, int rangeLong, int endid, int online)
			throws JSONException, Exception {
		// With no centre point, this falls back to the city search with cityId 0 and rangeLong is
		// ignored.
		if (cenpoint == null) {
			return searchUser(uid, type, k, 0, endid, online);
		} else {
			// Converts the E6 integer coordinates into degrees, so 121500000 becomes 121.5.
			double lat = cenpoint.getLatitudeE6() / 1E6;
			double lng = cenpoint.getLongitudeE6() / 1E6;
			double[][] towPoint = LocationRange.GetTwoPointLocation(lat, lng,
					rangeLong);
			// The corner values go in the same order as in the getUserList location overload: row
			// 0 gives x1 and y1, and row 1 gives x2 and y2.
			return searchUser(uid, type, k, towPoint[0][0], towPoint[0][1],
					towPoint[1][0], towPoint[1][1], endid, online);
		}
	}

	// 扩展用户搜索(坐标范围)
	public static List<ExtUser> searchUser(String uid, int type, String k,
			double x1, double y1, double x2, double y2, int endid, int online)
			throws JSONException, Exception {
		// Box search over extended profiles. The corner strings are built y first and then x, as
		// in the getUserList box overload.
		List<ExtUser> list = new ArrayList<ExtUser>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", uid);
		params.put("type", type);
		params.put("k", k);
		params.put("endID", endid);
		params.put("online", online);
		params.put("pageNum", Tutu.avgpage);
		// With x1 = 116.3 and y1 = 39.9 this sends "39.9,116.3".
		params.put("leftcoord", y1 + "," + x1);
		params.put("rightcoord", y2 + "," + x2);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		JSONArray ja = new JSONArray(WSClient.get("GetUserList", params, url));
		for (int i = 0; i < ja.length(); i++) {
			list.add(new ExtUser(ja.getJSONObject(i)));
		}
		return list;
	}

	// 解除好友关系
	public static String removeFriend(User user, String uid) throws Exception {
		// Ends the friendship between the given user and uid through "CleanFriend" and returns the
		// raw reply.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", user.getUid());
		params.put("cuserID", uid);
		params.put("sessionID", user.getSessionid());
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("CleanFriend", params, url);
		return result;
	}

	// 获取用户标贴
	public static List<Badge> getUserBadge(String uid) throws JSONException,
			Exception {
		// Lists the badges of any user by id alone, with no session. Each array element becomes
		// one Badge.
		List<Badge> list = new ArrayList<Badge>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", uid);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		JSONArray ja = new JSONArray(WSClient.get("GetUserBadge", params, url));
		for (int i = 0; i < ja.length(); i++) {
			list.add(new Badge(ja.getJSONObject(i)));
		}
		return list;
	}

	// 获取当前活动下的用户标贴列表
	public static List<Badge> getEventUserBadge(int eid, User user)
			throws JSONException, Exception {
		// Lists the given user's badges for the event eid. It sends that user's session id.
		List<Badge> list = new ArrayList<Badge>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("eid", eid);
		params.put("userID", user.getUid());
		params.put("sessionID", user.getSessionid());
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		JSONArray ja = new JSONArray(WSClient.get("GetUserBadgeListByEID",
				params, url));
		for (int i = 0; i < ja.length(); i++) {
			list.add(new Badge(ja.getJSONObject(i)));
		}
		return list;
	}

	// 玩家标贴兑换
	public static String exchangeUserBadge(User user, String uid, String json)
			throws JSONException, Exception {
		// The "userID" sent is the uid argument, while the session id comes from user. The two are
		// not checked against each other.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", uid);
		params.put("json", json);
		params.put("sessionID", user.getSessionid());
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("exchangeBadge", params, url);
		return result;
	}

	// 玩家商店标贴兑换
	public static String exchangeShopBadge(User user, int eid, String uid)
			throws JSONException, Exception {
		// As in exchangeUserBadge, the "userID" comes from uid and the session comes from user.
		// eid picks the event whose shop badge is exchanged.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", uid);
		params.put("eid", eid);
		params.put("sessionID", user.getSessionid());
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("exchangeShopBadge", params, url);
		return result;
	}

	// 获得对话信息
	public static List<Message> getUserChatList(User user, String uid, int endid)
			throws JSONException, Exception {
		// Loads one page of the conversation with uid. An empty reply is retried before it is
		// treated as "no messages".
		List<Message> list = new ArrayList<Message>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", user.getUid());
		params.put("cuserID", uid);
		params.put("endID", endid);
		params.put("pageNum", Tutu.avgpage);
		params.put("sessionID", user.getSessionid());
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		String result = WSClient.get("GetUserChatList", params, url);
		// 结果为空时重新请求，最多两次；仍为空则没有对话
		for (int tries = 0; "".equals(result) && tries < 2; tries++) {
			// Counting the first request, the server is called at most three times: once before
			// the loop and up to twice inside it. The loop stops on the first non-empty reply.
			result = WSClient.get("GetUserChatList", params, url);
			if (!"".equals(result)) {
				break;
			}
		}
		// A reply still empty after the retries is swapped for "[]", so the method returns an
		// empty list instead of throwing on empty text.
		JSONArray ja = new JSONArray("".equals(result) ? "[]" : result);
		for (int i = 0; i < ja.length(); i++) {
			list.add(new Message(ja.getJSONObject(i)));
		}
		return list;
	}

	// 添加对话
	public static String addChat(User user, String uid, String body)
			throws Exception {
		// Adds one message to the conversation with uid and returns the raw reply.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionID", user.getSessionid());
		params.put("cuserID", uid);
		params.put("userID", user.getUid());
		params.put("body", body);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("AddChat", params, url);
		return result;
	}

	// 获取积分排行
	public static List<User> getPointRankList(User user, int type)
			throws JSONException, Exception {
		// Loads the points ranking. type picks which ranking is sent, and there is no paging
		// parameter.
		List<User> list = new ArrayList<User>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", user.getUid());
		params.put("type", type);
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		JSONArray ja = new JSONArray(WSClient.get("GetPointRankList", params,
				url));
		for (int i = 0; i < ja.length(); i++) {
			list.add(new User(ja.getJSONObject(i)));
		}
		return list;
	}

	// 关注微博
	public static String followWeiBo(User user, int wid, String body)
			throws Exception {
		// Follows the feed item wid with an attached body text and returns the raw reply.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", user.getUid());
		params.put("wid", wid);
		params.put("body", body);
		params.put("sessionID", user.getSessionid());
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("FollowWeiBo", params, url);
		return result;
	}

	// 获取用户提醒
	public static Notice getUserRemind(User user) throws Exception {
		// Same "GetUserRemind" operation as getNotice, but it also sends the session id. The JSON
		// object reply becomes a Notice.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", user.getUid());
		params.put("sessionID", user.getSessionid());
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("GetUserRemind", params, url);
		return new Notice(new JSONObject(result));
	}

	// 更新设备ID
	public static String UpdateUserDevId(String uid, String sessionid,
			String devid) throws Exception {
		// Registers a new device id for an existing session, with the device type fixed to
		// "android", and returns the raw reply.
		String result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionID", sessionid);
		params.put("userID", uid);
		params.put("deviceId", devid);
		params.put("deviceType", "android");
		params.put("versionCode", "0.1");
		params.put("machineCode", "android");
		result = WSClient.get("UpdateUserDevId", params, url);
		return result;
	}
}
