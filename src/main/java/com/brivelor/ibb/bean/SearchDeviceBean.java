/*
 * Serializable holder for one device-lookup result, with z, seq, nm, ic and vc, so it can be
 * passed as an Intent extra. The fixed serialVersionUID keeps copies readable while field changes
 * stay compatible.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;

/** 查找设备的结果 */
public class SearchDeviceBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int z;
	private String seq;
	private String nm;
	private String ic;
	private String vc;

	public int getZ() {
		return z;
	}

	public void setZ(int z) {
		this.z = z;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getIc() {
		return ic;
	}

	public void setIc(String ic) {
		this.ic = ic;
	}

	public String getVc() {
		return vc;
	}

	public void setVc(String vc) {
		this.vc = vc;
	}
}
