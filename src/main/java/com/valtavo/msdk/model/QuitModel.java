/*
 * Immutable pair of the exit-dialog image and its link, reached through ConfigModel.getQuitModel.
 */
package com.valtavo.msdk.model;

/**
 * 退出弹窗的图片及其链接
 */
public class QuitModel {
	private String image;
	private String url;

	public QuitModel(String image, String url) {
		this.image = image;
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}
}
