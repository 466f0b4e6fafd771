/*
 * These static fields are process-wide globals with no synchronisation. They stay null or at their
 * defaults until filled in, so readers such as PushReceiver check config for null. faces keeps
 * insertion order because it is a LinkedHashMap.
 */
package com.midelix.tutu;

import android.content.Context;
import android.location.Location;

import com.midelix.tutu.bean.Config;
import com.midelix.tutu.bean.User;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * State shared by the whole app. TutuApplication and the screens fill it in.
 */
public class Tutu {

	public static Context context; // application context
	public static Config config; // client settings (config.json)
	public static User user; // logged-in user
	public static float density; // screen density
	public static Location curLocation; // last known position
	public static String curLocationAddr; // address of the last position
	public static Map<String, Integer> faces = new LinkedHashMap<String, Integer>(); // face token -> drawable, in grid order
	public static int avgpage = 10; // page size
	public static String channelId = "tutu"; // channel name for push
}
