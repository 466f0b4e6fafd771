/*
 * Keeps a device's session with a push server. The constructor builds an APNSConnection and hands
 * it this agent, onConnected sends an auth message, and onRecvMessage routes replies to
 * authorization, liveness or an app-local broadcast. A Timer runs PingTask every two seconds,
 * which pings while the last liveness mark is recent and reconnects once it is stale. Reconnects
 * and online echoes cancel the timer, so pings resume only after checkConnection is called again.
 */
package com.brarivia;

import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

public class APNSAgent {
	private final static String APNS_ADDR = "203.0.113.10";
	private final static int APNS_PORT = 1884;
	private Context _mContext = null;
	private APNSConnection _mConnection = null;
	private String _mGroup = "";
	private String _mDevId = "";
	private Timer _mTimer;
	private long _mPingTime = 0;
	/**
	 * Ping period in milliseconds; the timeout is five periods, 10000 ms.
	 */
	private int PING_INTERVAL = 1000 * 2;
	private int PING_TIMEOUT = PING_INTERVAL * 5;

	public long getLastPing() {
		return _mPingTime;
	}
	
	public APNSAgent(Context ctx, String group, String devId) {
		if (group == null || group.isEmpty()) {
			onErr(new Exception("argument error"));
		}
		if (devId == null || devId.isEmpty()) {
			onErr(new Exception("argument error"));
		}
		// The system property tutu.push (host:port) replaces the push address; unset, it stays.
		String[] addr = System.getProperty("tutu.push", APNS_ADDR + ":" + APNS_PORT).split(":");
		_mConnection = new APNSConnection(addr[0], Integer.parseInt(addr[1]));
		_mConnection.setAgent(this);
		_mContext = ctx;
		_mGroup = group;
		_mDevId = devId;
	}

	public void checkConnection() {
		// Marks now as the last sign of life so the first PingTask run does not time out at once.
		_mPingTime = System.currentTimeMillis();
		if (_mTimer != null) {
			_mTimer.cancel();
		}
		// A cancelled Timer cannot schedule again, so a fresh one is made each time.
		_mTimer = new Timer();
		_mTimer.schedule(new PingTask(), 1, PING_INTERVAL);
	}
	
	public void shutdown() {
		log("APNSAgent.shutdown");
		if (_mTimer != null) {
			_mTimer.cancel();
		}
		_mConnection.close();
	}

	protected boolean ping() {
		if (_mConnection.isConnected() == false) {
			_mTimer.cancel();
			doConnect();
			return false;
		}
		APNSMessage m = new APNSMessage(APNSMessage.M_TYPE_PING, "0");
		_mConnection.send(m);
		log("APNSAgent.ping...");
		return true;
	}

	private void onEcho() {
		_mPingTime = System.currentTimeMillis();
		_mTimer.cancel();
		log("APNSAgent.onEcho");
	}

	private void doConnect() {
		_mTimer.cancel();
		_mConnection.close();
		try {
			_mConnection.connect();
		} catch(Exception e) {
			log("can't connect:" + e.getMessage());
		}
	}

	public void onConnected() {
		log("APNSAgent.onConnected");
		// The auth body is group:devId:anonymous:a, so group g and device d give
		// "g:d:anonymous:a".
		if (!"".equals(_mGroup) && !"".equals(_mDevId)) {
			String s = _mGroup + ":" + _mDevId + ":" + "anonymous:a";
			APNSMessage m = new APNSMessage(APNSMessage.M_TYPE_AUTH, s);
			_mConnection.send(m);
			log("APNSAgent.send:" + s);
		} else {
			log("APNSAgent.onConnected(),paramter err");
		}
	}

	public void onRecvMessage(APNSMessage m) {
		byte type = m.getType();
		if (type == APNSMessage.M_TYPE_ECHO) {
			String s = m.getContent();
			// An echo whose content is "0" means the auth was accepted; any other content goes to
			// onErr.
			if (s.equals("0")) {
				onAuthorized();
			} else {
				onErr(new Exception("auth failed"));
			}
		} else if(type == APNSMessage.M_TYPE_ONLINE) {
			onEcho();
		} else {
			// push payload is "id:data"; the data may hold colons itself
			Intent intent = new Intent("com.apnsd.APNService.NOTIFICATION");
			intent.setPackage(_mContext.getPackageName());
			String s = m.getContent();
			// The limit of 2 keeps later colons in the data: "42:a:b" gives id "42" and data
			// "a:b", and content with no colon is dropped without a broadcast.
			String[] arr = s.split(":", 2);
			if (arr.length == 2) {
				intent.putExtra("id", arr[0]);
				intent.putExtra("data", arr[1]);
				_mContext.sendBroadcast(intent);
			}
		}
	}

	public void onAuthorized() {
	}

	public void onDisconnect() {
		log("APNSAgent.onDisconnect()");
	}

	public void onErr(Exception e) {

	}

	public void log(String s) {

	}

	private class PingTask extends TimerTask {
		@Override
		public void run() {
			// Times out when no liveness mark was set in the last 10000 ms; otherwise ping sends a
			// ping, or reconnects if the connection is down.
			if (System.currentTimeMillis() - _mPingTime > PING_TIMEOUT) {
				log("APNSAgent.ping timeout");
				doConnect();
			} else {
				ping();
			}
		}
	}
}
