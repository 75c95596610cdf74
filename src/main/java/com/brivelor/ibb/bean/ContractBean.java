/*
 * Parcelable holder for an address-book contact, so it can travel in Intents and Bundles.
 * writeToParcel and the private Parcel constructor must handle the same seven fields in the same
 * order, six strings and then s. A new field has to be added to both methods at the same position.
 */
package com.brivelor.ibb.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** 通讯录联系人（s：0 邀请，1 添加，2 已是好友） */
public class ContractBean implements Parcelable {
	private String oid;
	private String nm;
	private String englishName;
	private String contractName;
	private String contractNumber;
	private String contractPhoto;
	private int s;

	/**
	 * Needed because declaring the Parcel constructor removes the implicit no-argument one.
	 */
	public ContractBean() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A mismatch shifts every later
	 * field.
	 */
	private ContractBean(Parcel in) {
		oid = in.readString();
		nm = in.readString();
		englishName = in.readString();
		contractName = in.readString();
		contractNumber = in.readString();
		contractPhoto = in.readString();
		s = in.readInt();
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
	 */
	public static final Creator<ContractBean> CREATOR = new Creator<ContractBean>() {
		@Override
		public ContractBean createFromParcel(Parcel in) {
			return new ContractBean(in);
		}

		@Override
		public ContractBean[] newArray(int size) {
			return new ContractBean[size];
		}
	};

	@Override
	public int describeContents() {
		// 0: the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(oid);
		dest.writeString(nm);
		dest.writeString(englishName);
		dest.writeString(contractName);
		dest.writeString(contractNumber);
		dest.writeString(contractPhoto);
		dest.writeInt(s);
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getContractName() {
		return contractName;
	}

	public void setContractName(String contractName) {
		this.contractName = contractName;
	}

	public String getContractNumber() {
		return contractNumber;
	}

	public void setContractNumber(String contractNumber) {
		this.contractNumber = contractNumber;
	}

	public String getContractPhoto() {
		return contractPhoto;
	}

	public void setContractPhoto(String contractPhoto) {
		this.contractPhoto = contractPhoto;
	}

	public int getS() {
		return s;
	}

	public void setS(int s) {
		this.s = s;
	}

	/**
	 * s as text, so 2 gives "2".
	 */
	public String getSt() {
		return String.valueOf(s);
	}
}
