/*
 * Describes one queued report request: target URL, parameter map, tag, creation time and send
 * count. Only count can change after construction.
 */
package com.valtavo.msdk.model;

import java.util.HashMap;

/**
 * 上报请求，times为创建时间（毫秒），count为已发送次数
 */
public class RequestModel {
	private String url;
	/**
	 * The constructor stores the caller's map by reference, so later changes the caller makes to
	 * it show up here.
	 */
	private HashMap<String, String> params;
	private String tag;
	private long times;
	private int count;

	public RequestModel(String url, HashMap<String, String> params, String tag, long times, int count) {
		this.url = url;
		this.params = params;
		this.tag = tag;
		this.times = times;
		this.count = count;
	}

	public String getUrl() {
		return url;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public String getTag() {
		return tag;
	}

	public long getTimes() {
		return times;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
