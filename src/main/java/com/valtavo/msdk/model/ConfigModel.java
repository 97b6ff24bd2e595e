/*
 * Mutable bean for settings sent by the server: page URLs, random-name options, a broadcast
 * string, the heartbeat URL and interval, and the exit-dialog image. DialogUtil.createExitDialog
 * gets it from ParamUtil.getConfigModel and handles a null config itself before it reads
 * getQuitModel.
 */
package com.valtavo.msdk.model;

/**
 * 配置参数，statusInterval为心跳间隔（秒）
 */
public class ConfigModel {
	/**
	 * The URLs are stored exactly as given, with no validation or default applied here.
	 */
	private String password_url;
	private String agreement_url;
	private String pay_url;
	private String use_randname;
	private String randname_prefix;
	private String broadcast;
	private String suggest_url;
	private String help_url;
	private String identity_url;
	private String heartbeat_url;
	/**
	 * An int, so it is 0 whenever setStatusInterval has not been called.
	 */
	private int statusInterval;
	/**
	 * Can stay null when no quit image is set. createExitDialog passes it unchanged to
	 * XiPuWithImageDialog.Builder.create.
	 */
	private QuitModel quitModel;

	public String getPassword_url() {
		return password_url;
	}

	public void setPassword_url(String password_url) {
		this.password_url = password_url;
	}

	public String getAgreement_url() {
		return agreement_url;
	}

	public void setAgreement_url(String agreement_url) {
		this.agreement_url = agreement_url;
	}

	public String getPay_url() {
		return pay_url;
	}

	public void setPay_url(String pay_url) {
		this.pay_url = pay_url;
	}

	public String getUse_randname() {
		return use_randname;
	}

	public void setUse_randname(String use_randname) {
		this.use_randname = use_randname;
	}

	public String getRandname_prefix() {
		return randname_prefix;
	}

	public void setRandname_prefix(String randname_prefix) {
		this.randname_prefix = randname_prefix;
	}

	public String getBroadcast() {
		return broadcast;
	}

	public void setBroadcast(String broadcast) {
		this.broadcast = broadcast;
	}

	public String getSuggest_url() {
		return suggest_url;
	}

	public void setSuggest_url(String suggest_url) {
		this.suggest_url = suggest_url;
	}

	public String getHelp_url() {
		return help_url;
	}

	public void setHelp_url(String help_url) {
		this.help_url = help_url;
	}

	public String getIdentity_url() {
		return identity_url;
	}

	public void setIdentity_url(String identity_url) {
		this.identity_url = identity_url;
	}

	public String getHeartbeat_url() {
		return heartbeat_url;
	}

	public void setHeartbeat_url(String heartbeat_url) {
		this.heartbeat_url = heartbeat_url;
	}

	public int getStatusInterval() {
		return statusInterval;
	}

	public void setStatusInterval(int statusInterval) {
		this.statusInterval = statusInterval;
	}

	public QuitModel getQuitModel() {
		return quitModel;
	}

	public void setQuitModel(QuitModel quitModel) {
		this.quitModel = quitModel;
	}
}
