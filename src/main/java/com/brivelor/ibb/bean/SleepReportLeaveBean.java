/*
 * Holds one leave-bed span as start and end Calendars, filled and ordered by start in
 * SleepReportBean.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;
import java.util.Calendar;

/** 睡眠报告中的一段离床 */
public class SleepReportLeaveBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public Calendar start_time;
	public Calendar end_time;
}
