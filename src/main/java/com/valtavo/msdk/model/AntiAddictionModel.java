/*
 * Immutable holder for one anti-addiction notice: the text to show, the quit flag and the hour
 * value. All three are set only through the constructor.
 */
package com.valtavo.msdk.model;

/**
 * 防沉迷提示，is_quit为1时强制退出
 */
public class AntiAddictionModel {
	private String alert_text;
	private int is_quit;
	private String hour;

	public AntiAddictionModel(String alert_text, int is_quit, String hour) {
		this.alert_text = alert_text;
		this.is_quit = is_quit;
		this.hour = hour;
	}

	public String getAlert_text() {
		return alert_text;
	}

	public int getIs_quit() {
		return is_quit;
	}

	public String getHour() {
		return hour;
	}
}
