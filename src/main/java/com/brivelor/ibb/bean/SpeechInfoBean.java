/*
 * Adds a timing list, starting empty, to a device entry; GetDiscoverData builds this type for
 * entries of type voi.
 */
package com.brivelor.ibb.bean;

import java.util.ArrayList;
import java.util.List;

/** 语音设备（type "voi"），带定时列表 */
public class SpeechInfoBean extends DiscoverListBean {
	public List<SpeechTimingBean> timings = new ArrayList<SpeechTimingBean>();
}
