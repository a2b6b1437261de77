/*
 * Begin and end are held both as text and as long values; toString joins the texts with a dash,
 * e.g. "10:00-12:00".
 */
package com.selratia.data.entity;

public class TimeRange {
	public String beginStr;
	public long begin;
	public String endStr;
	public long end;

	@Override
	public String toString() {
		return beginStr + "-" + endStr;
	}
}
