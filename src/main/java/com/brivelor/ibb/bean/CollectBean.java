/*
 * Serializable holder for a favourites item. Setters cover all six fields, while only dr, unm,
 * upic and url have getters.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;

/** 收藏项 */
public class CollectBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored copies readable as long as later field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String dr;
	private String unm;
	private String upic;
	private String url;
	private boolean selected;

	public void setId(String id) {
		this.id = id;
	}

	public String getDr() {
		return dr;
	}

	public void setDr(String dr) {
		this.dr = dr;
	}

	public String getUnm() {
		return unm;
	}

	public void setUnm(String unm) {
		this.unm = unm;
	}

	public String getUpic() {
		return upic;
	}

	public void setUpic(String upic) {
		this.upic = upic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
