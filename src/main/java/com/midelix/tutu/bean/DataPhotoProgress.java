/*
 * Pairs an image URL with its download progress in a holder whose values are set once at
 * construction.
 */
package com.midelix.tutu.bean;

/**
 * 将图片地址和下载进度包装起来。
 */
public class DataPhotoProgress {

	private String imageUrl;
	private int progress;

	public DataPhotoProgress(String imageUrl, int progress) {
		this.imageUrl = imageUrl;
		this.progress = progress;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getProgress() {
		return progress;
	}

}
