/*
 * Runs an update check. check starts a worker thread that downloads the version reply with fetch,
 * reads the installed package's versionCode, and posts the comparison to the main-thread handler.
 * All user-visible output, the upgrade dialog or a toast, goes through that handler because it
 * must run on the main thread. A newer versionCode opens a dialog whose positive button hands the
 * reply's url to an ACTION_VIEW intent.
 */
package com.midelix.tutu.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.api.WSClient;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update service for the newest version and offers it when it is newer than the
 * installed one. The reply is {"versionCode": int, "versionName": String, "url": String}.
 */
public class MyAutoUpdate {

	private static final String UPDATE_URL = "https://api.service.example/update";

	private Context context;
	/**
	 * The handler is bound to the main looper, so posts from the worker thread run on the UI
	 * thread no matter which thread created this object.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public MyAutoUpdate(Context context) {
		this.context = context;
	}

	public void check() {
		new Thread() {
			public void run() {
				try {
					// Parsing runs on the worker thread. A body that is not a JSON object throws
					// JSONException, which lands in the generic catch below.
					final JSONObject json = new JSONObject(fetch(WSClient.server(UPDATE_URL)));
					final PackageInfo installed = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0);
					handler.post(new Runnable() {
						public void run() {
							// optInt yields 0 when versionCode is missing or not a number, so such
							// a reply never offers an upgrade. A reply of 12 against installed 11
							// shows the dialog; 11 against 11 shows the toast.
							if (json.optInt("versionCode") > installed.versionCode) {
								showUpdateDialog(json.optString("versionName"), json.optString("url"));
							} else {
								Toast.makeText(context, "已是最新版本: " + installed.versionName,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (IOException e) {
					// Network failures, timeouts and non-200 replies from fetch all arrive here as
					// IOException.
					e.printStackTrace();
					toast(R.string.net_timeout_error);
				} catch (Exception e) {
					e.printStackTrace();
					// Anything else, such as malformed JSON or a missing package entry, shows the
					// load-error toast.
					toast(R.string.load_error);
				}
			}
		}.start();
	}

	private String fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Each limit is ten seconds. Exceeding either throws an IOException subclass, which check
		// shows as the timeout toast.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// Any status other than 200 becomes an IOException carrying the code.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			// This runs on every path, so the connection is released after both success and a
			// thrown error.
			conn.disconnect();
		}
	}

	private void showUpdateDialog(String versionName, final String url) {
		new AlertDialog.Builder(context).setTitle(R.string.text_upgrade).setMessage(versionName)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void toast(final int resId) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
