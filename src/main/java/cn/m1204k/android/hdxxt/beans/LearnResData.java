/*
 * Models one downloadable learning resource: its name, subject, version, view and download counts,
 * dates, file name, download URL and a downloaded marker. It can be passed between components
 * through a Parcel. writeToParcel and the Parcel constructor must write and read the fields in the
 * same order.
 */
package cn.m1204k.android.hdxxt.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class LearnResData implements Parcelable{
	private String resID;
	private String resName;
	private String resJSh;
	private String resApplyTo;
	private String resSubject;
	private String resVersions;
	private int resBrowseNum;
	private int resDownNum;
	private String resUpDate;
	private String resfileSize;
	private String fileName;
	private String downurl;
	private String downDate;
	/**
	 * Integer marker for the downloaded state; it starts at 0 until setIsdowned changes it.
	 */
	private int isdowned=0;

	/**
	 * This field is not written to the Parcel, so a copy rebuilt from a Parcel always has isSelect
	 * set to false.
	 */
	public boolean isSelect = false;

	/**
	 * Creates an empty record to be filled field by field through the setters.
	 */
	public LearnResData() {

	}

	/**
	 * Reads in exactly the order writeToParcel writes: six strings, two ints, five strings, then
	 * one int. A new field must be added at the same position in both methods, or every later
	 * value shifts.
	 */
	public LearnResData(Parcel in) {
		resID = in.readString();
		resName = in.readString();
		resJSh = in.readString();
		resApplyTo = in.readString();
		resSubject = in.readString();
		resVersions = in.readString();
		resBrowseNum = in.readInt();
		resDownNum = in.readInt();
		resUpDate = in.readString();
		resfileSize = in.readString();
		fileName = in.readString();
		downurl = in.readString();
		downDate = in.readString();
		isdowned = in.readInt();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getIsdowned() {
		return isdowned;
	}

	public void setIsdowned(int isdowned) {
		this.isdowned = isdowned;
	}

	public String getResID() {
		return resID;
	}

	public void setResID(String resID) {
		this.resID = resID;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getResJSh() {
		return resJSh;
	}

	public void setResJSh(String resJSh) {
		this.resJSh = resJSh;
	}

	public String getResApplyTo() {
		return resApplyTo;
	}

	public void setResApplyTo(String resApplyTo) {
		this.resApplyTo = resApplyTo;
	}

	public String getResSubject() {
		return resSubject;
	}

	public void setResSubject(String resSubject) {
		this.resSubject = resSubject;
	}


	public String getResVersions() {
		return resVersions;
	}

	public void setResVersions(String resVersions) {
		this.resVersions = resVersions;
	}

	public int getResBrowseNum() {
		return resBrowseNum;
	}

	public void setResBrowseNum(int resBrowseNum) {
		this.resBrowseNum = resBrowseNum;
	}

	public int getResDownNum() {
		return resDownNum;
	}

	public void setResDownNum(int resDownNum) {
		this.resDownNum = resDownNum;
	}

	public String getResUpDate() {
		return resUpDate;
	}

	public void setResUpDate(String resUpDate) {
		this.resUpDate = resUpDate;
	}

	public String getResfileSize() {
		return resfileSize;
	}

	public void setResfileSize(String resfileSize) {
		this.resfileSize = resfileSize;
	}

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public String getDownDate() {
		return downDate;
	}

	public void setDownDate(String downDate) {
		this.downDate = downDate;
	}

	/**
	 * Returns 0 because no file descriptors are written to the Parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(resID);
		dest.writeString(resName);
		dest.writeString(resJSh);
		dest.writeString(resApplyTo);
		dest.writeString(resSubject);
		dest.writeString(resVersions);
		dest.writeInt(resBrowseNum);
		dest.writeInt(resDownNum);
		dest.writeString(resUpDate);
		dest.writeString(resfileSize);
		dest.writeString(fileName);
		dest.writeString(downurl);
		dest.writeString(downDate);
		dest.writeInt(isdowned);
	}

	/**
	 * Parcel finds this public static field by the name CREATOR to rebuild records. newArray only
	 * allocates an array of nulls.
	 */
	public static final Parcelable.Creator<LearnResData> CREATOR = new Parcelable.Creator<LearnResData>() {
		@Override
		public LearnResData createFromParcel(Parcel in) {
			return new LearnResData(in);
		}

		@Override
		public LearnResData[] newArray(int size) {
			return new LearnResData[size];
		}
	};
}
