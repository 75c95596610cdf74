package com.brivelor.ibb.tools;

import com.brivelor.ibb.bean.MessageBean;

import java.util.Comparator;

/** 按消息时间 tm（秒）升序 */
public class TimeComparator implements Comparator<MessageBean> {

	@Override
	public int compare(MessageBean a, MessageBean b) {
		// Long.compareTo avoids the overflow that subtracting two longs and casting to int could
		// cause.
		return Long.valueOf(a.getTm()).compareTo(Long.valueOf(b.getTm()));
	}
}
