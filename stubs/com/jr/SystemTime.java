/*
 * Stand-in for the maker's device SDK (com.jr): a date and time of day (FindInfo, FileData).
 */
package com.jr;

public class SystemTime {
	public int year;
	public int month;// 1..12
	public int day;
	public int hour;
	public int minute;
	public int second;
}
