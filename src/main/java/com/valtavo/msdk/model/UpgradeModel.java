/*
 * Immutable upgrade notice. createUpgradeDialog shows the title and description, and opens
 * downloadUrl with ACTION_VIEW when the button is pressed.
 */
package com.valtavo.msdk.model;

/**
 * 升级信息，downloadUrl为空时不升级
 */
public class UpgradeModel {
	private String title;
	private String description;
	private String downloadUrl;

	public UpgradeModel(String title, String description, String downloadUrl) {
		this.title = title;
		this.description = description;
		this.downloadUrl = downloadUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
