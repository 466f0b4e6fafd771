/*
 * Background thread that converts a bitmap to bytes, uploads them as the user's avatar and reports
 * through the handler. okId is sent when the upload returns a non-empty address, and errorId when
 * it throws; an empty address sends neither, and the address is logged either way.
 */
package com.midelix.tutu.task;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.util.DataUtil;

public class UploadAvater extends Thread {

	private Handler handler;
	private int okId;
	private int errorId;
	private User user;
	private Bitmap photo;
	private Bitmap smallphoto;

	public UploadAvater(Handler handler, int okId, int errorId, User user,
			Bitmap photo) {
		this.handler = handler;
		this.okId = okId;
		this.errorId = errorId;
		this.user = user;
		this.photo = photo;
	}

	@Override
	public void run() {
		String avaterUrl = "";
		byte[] img = null;
		try {
			img = DataUtil.BitmapToBytes(photo);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			avaterUrl = WSUser.uploadAvater(user, img);
			if (!"".equals(avaterUrl)) {
				handler.sendEmptyMessage(okId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(errorId);
		}
		Log.d("uploadAvater", "上传的头像地址：" + avaterUrl);
	}
}
