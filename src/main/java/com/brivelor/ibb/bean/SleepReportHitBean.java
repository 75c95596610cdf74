/*
 * Holds one heart-rate point: a Calendar time and its numeric value, filled by
 * SleepReportBean.calculateResult.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;
import java.util.Calendar;

/** 睡眠报告中的一个心率点 */
public class SleepReportHitBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public Calendar hTime;
	public double hits;
}
