/*
 * Holds one device entry and can load that device's push records. getPushData creates a
 * GetDiscoverCallData, requests call details for this did with two empty strings, stores the
 * delivered list in pushs and then forwards it to the optional callback.
 */
package com.brivelor.ibb.bean;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.datas.GetDiscoverCallData;

import java.util.ArrayList;

/** 一个设备（发现页的一页），type：call / slp / cam / voi */
public class DiscoverListBean {
	private String did;
	private String nm;
	private String pic;
	private String vc;
	private String type;
	private String devbat;
	/** 设备推送记录，未加载时为 null */
	public ArrayList<CallDetailBean> pushs;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getVc() {
		return vc;
	}

	public void setVc(String vc) {
		this.vc = vc;
	}

	public String getDeviceType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDevbat() {
		return devbat;
	}

	public void setDevbat(String devbat) {
		this.devbat = devbat;
	}

	/** 加载设备的推送记录到 pushs，cb 不为 null 时回调 */
	public void getPushData(final GetDiscoverCallData.DataSourceCallBack cb) {
		// Each call uses a new loader, so when calls overlap pushs ends up holding whichever
		// result arrives last.
		GetDiscoverCallData data = new GetDiscoverCallData(MyApplication.getInstance());
		data.setCallBack(new GetDiscoverCallData.DataSourceCallBack() {
			@Override
			public void dataCallBack(ArrayList<CallDetailBean> datas) {
				// pushs is set before the callback runs, so the callback can already read it from
				// this bean.
				pushs = datas;
				if (cb != null)
					cb.dataCallBack(datas);
			}
		});
		// did must be set before this call.
		data.getCallDetailAction("", "", did);
	}
}
