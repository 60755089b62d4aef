/*
 * Stand-in for the maker's device SDK (com.jr): one recording found by NetSdk.FindFile.
 * sFileName reads "yyyy-MM-dd/chNN/HH.mm.ss-HH.mm.ss[T].rec": NN the channel from 01, T the
 * record type 1..4 (Config.videotype_id index).
 */
package com.jr;

public class FileData {
	public int ch;// 0 起
	public String sFileName;
	public SystemTime stBeginTime = new SystemTime();
	public SystemTime stEndTime = new SystemTime();
}
