/*
 * Describes a game role that the game passes to the SDK for payment and role reports: server, role
 * id and name, levels and remainder. As a Parcelable it can travel inside an Intent or Bundle.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 角色实体类
 */
public class RoleModel implements Parcelable {
	/**
	 * Every value, levels included, is a String, so the game formats any number before setting it.
	 */
	private String serverid;
	private String servername;
	private String roleid;
	private String rolename;
	private String rolelevel;
	private String viplevel;
	private String remainder;

	public RoleModel() {
	}

	/**
	 * Reads the seven fields in the same order writeToParcel writes them. A field added to one
	 * method but not the other shifts every value after it.
	 */
	protected RoleModel(Parcel in) {
		serverid = in.readString();
		servername = in.readString();
		roleid = in.readString();
		rolename = in.readString();
		rolelevel = in.readString();
		viplevel = in.readString();
		remainder = in.readString();
	}

	/**
	 * Required by the Parcelable contract so that the object can be rebuilt from a Parcel or
	 * Bundle.
	 */
	public static final Creator<RoleModel> CREATOR = new Creator<RoleModel>() {
		@Override
		public RoleModel createFromParcel(Parcel in) {
			return new RoleModel(in);
		}

		@Override
		public RoleModel[] newArray(int size) {
			return new RoleModel[size];
		}
	};

	/**
	 * No file descriptors are written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A null field is written as null and read back as null, so unset values survive the round
	 * trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serverid);
		dest.writeString(servername);
		dest.writeString(roleid);
		dest.writeString(rolename);
		dest.writeString(rolelevel);
		dest.writeString(viplevel);
		dest.writeString(remainder);
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getRolelevel() {
		return rolelevel;
	}

	public void setRolelevel(String rolelevel) {
		this.rolelevel = rolelevel;
	}

	public String getViplevel() {
		return viplevel;
	}

	public void setViplevel(String viplevel) {
		this.viplevel = viplevel;
	}

	public String getRemainder() {
		return remainder;
	}

	public void setRemainder(String remainder) {
		this.remainder = remainder;
	}
}
