/*
 * Builds a user's extended profile from one flat JSON object: the basic user is built by User from
 * that same object, and every other field is a string read under its own key. Each read sits in
 * its own try block, so any absent key leaves only that field null while the others still load.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户扩展信息实体类
 */
public class ExtUser implements Serializable {

	private static final long serialVersionUID = -2864096097753055757L;

	private User user; // 用户
	private String user_areaP; // 现居住地AreaK
	private String user_areaC; // 现居住地AreaV
	private String user_homeareaP; // 家乡地AreaK
	private String user_homeareaC; // 家乡地AreaV
	private String user_stayingcity; // 现居住地
	private String user_hometowncity; // 家乡地
	private String user_sex; // 性别
	private String user_birthday; // 生日
	private String user_vocation; // 职业
	private String user_company; // 公司
	private String user_school; // 学校
	private String user_realname; // 真实姓名
	private String user_mobile; // 手机
	private String user_qq; // QQ号
	private String user_msn; // MSN号
	private String user_website; // 网址

	public ExtUser(JSONObject json) {
		// User is handed the whole object, not a nested one, so its keys are expected at the same
		// level as the profile keys.
		user = new User(json);
		try {
			// JSON keys for the four area fields differ from the field names: stayingcityAreaP
			// fills user_areaP, stayingcityAreaC fills user_areaC, and the hometowncity pair fills
			// the homearea pair.
			user_areaP = json.getString("stayingcityAreaP");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user_areaC = json.getString("stayingcityAreaC");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user_homeareaP = json.getString("hometowncityAreaP");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user_homeareaC = json.getString("hometowncityAreaC");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// From here on each JSON key matches its field name exactly, user_ prefix included.
			user_stayingcity = json.getString("user_stayingcity");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user_hometowncity = json.getString("user_hometowncity");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// Sex and birthday are kept as strings as sent, with no parsing or validation.
			user_sex = json.getString("user_sex");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user_birthday = json.getString("user_birthday");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user_vocation = json.getString("user_vocation");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user_company = json.getString("user_company");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user_school = json.getString("user_school");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user_realname = json.getString("user_realname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user_mobile = json.getString("user_mobile");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user_qq = json.getString("user_qq");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user_msn = json.getString("user_msn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user_website = json.getString("user_website");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The class has getters only, so all values are fixed once the constructor returns.
	 */
	public String getUser_areaP() {

		return user_areaP;
	}

	public String getUser_areaC() {
		return user_areaC;
	}

	public String getUser_homeareaP() {
		return user_homeareaP;
	}

	public String getUser_homeareaC() {
		return user_homeareaC;
	}

	public User getUser() {
		return user;
	}

	public String getUser_stayingcity() {
		return user_stayingcity;
	}

	public String getUser_hometowncity() {
		return user_hometowncity;
	}

	public String getUser_sex() {
		return user_sex;
	}

	public String getUser_birthday() {
		return user_birthday;
	}

	public String getUser_vocation() {
		return user_vocation;
	}

	public String getUser_company() {
		return user_company;
	}

	public String getUser_school() {
		return user_school;
	}

	public String getUser_realname() {
		return user_realname;
	}

	public String getUser_mobile() {
		return user_mobile;
	}

	public String getUser_qq() {
		return user_qq;
	}

	public String getUser_msn() {
		return user_msn;
	}

	public String getUser_website() {
		return user_website;
	}

}
