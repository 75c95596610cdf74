/*
 * Plain holder for one speech timing entry, a time string and its text, with getters and setters.
 */
package com.brivelor.ibb.bean;

/** 语音定时：tm（如 07:30），txt 内容 */
public class SpeechTimingBean {
	private String tm;
	private String txt;

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}
}
