/*
 * Carries one announcement between activities as a Parcelable. WebNotifyActivity reads it from the
 * "announcement_model" extra. Every field is a String, including the size and the close flag,
 * which that activity parses itself.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 公告实体类，type为txt、img或html
 */
public class AnnouncementModel implements Parcelable {
	private String type;
	private String title;
	private String content;
	private String image;
	/**
	 * Width and height are kept as strings of dip. WebNotifyActivity applies them only when both
	 * are non-empty, and parses them with Integer.parseInt, so each must be a plain integer.
	 */
	private String width;
	private String height;
	/**
	 * An empty value or "1" makes WebNotifyActivity show the close button and accept Back. Any
	 * other value, for example "0", blocks both.
	 */
	private String can_close;
	private String url;

	public AnnouncementModel() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
	 * field must change both methods, or values shift into the wrong fields.
	 */
	protected AnnouncementModel(Parcel in) {
		type = in.readString();
		title = in.readString();
		content = in.readString();
		image = in.readString();
		width = in.readString();
		height = in.readString();
		can_close = in.readString();
		url = in.readString();
	}

	/**
	 * Required by the Parcelable contract so that Bundle.getParcelable can rebuild the object.
	 */
	public static final Creator<AnnouncementModel> CREATOR = new Creator<AnnouncementModel>() {
		@Override
		public AnnouncementModel createFromParcel(Parcel in) {
			return new AnnouncementModel(in);
		}

		@Override
		public AnnouncementModel[] newArray(int size) {
			return new AnnouncementModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(image);
		dest.writeString(width);
		dest.writeString(height);
		dest.writeString(can_close);
		dest.writeString(url);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getCan_close() {
		return can_close;
	}

	public void setCan_close(String can_close) {
		this.can_close = can_close;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
