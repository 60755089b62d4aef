/*
 * Static tables that turn code values into resource ids. A code value is used directly as the
 * array index, so wndnums_string_id[2] gives wnd_9. A value outside an array's range throws
 * ArrayIndexOutOfBoundsException, for example AlarmEvent[20]. The last three arrays list the ids
 * of the eight channel slots in device_list_child.
 */
package com.mobile.ezeye.config;

import com.mobile.ezeye.R;

/**
 * Static id tables: split choices, record types, alarm texts and the channel slots of
 * device_list_child.
 */
public class Config {

	// 1, 4, 9, 16 windows
	public static final int[] wndnums_string_id = { R.string.wnd_1, R.string.wnd_4, R.string.wnd_9, R.string.wnd_16 };

	// FindInfo.nFileType is the index: 0 all, 1 regular, 2 alarm, 3 motion detection, 4 manual
	public static final int[] videotype_id = { R.string.videotype_all, R.string.videotype_general,
			R.string.videotype_alarm, R.string.videotype_motion, R.string.videotype_manual };

	// 报警事件 0..19
	public static final int[] AlarmEvent = { R.string.event_0, R.string.event_1, R.string.event_2,
			R.string.event_3, R.string.event_4, R.string.event_5, R.string.event_6, R.string.event_7,
			R.string.event_8, R.string.event_9, R.string.event_10, R.string.event_11, R.string.event_12,
			R.string.event_13, R.string.event_14, R.string.event_15, R.string.event_16, R.string.event_17,
			R.string.event_18, R.string.event_19 };

	/**
	 * This is the same array object as AlarmEvent, so push events use the same texts, and writing
	 * an element through either name changes both.
	 */
	public static final int[] PushEvent = AlarmEvent;

	// 0 stopped, 1 started
	public static final int[] AlarmStatus = { R.string.alarm_stopped, R.string.alarm_started };

	/**
	 * layout_id, btn_id and tv_id run in parallel: index i names the layout, button and text of
	 * one channel slot. Only indexes 0..7 exist.
	 */
	public static final int[] layout_id = { R.id.chn_layout1, R.id.chn_layout2, R.id.chn_layout3,
			R.id.chn_layout4, R.id.chn_layout5, R.id.chn_layout6, R.id.chn_layout7, R.id.chn_layout8 };

	public static final int[] btn_id = { R.id.chn_btn1, R.id.chn_btn2, R.id.chn_btn3, R.id.chn_btn4,
			R.id.chn_btn5, R.id.chn_btn6, R.id.chn_btn7, R.id.chn_btn8 };

	public static final int[] tv_id = { R.id.chn_tv1, R.id.chn_tv2, R.id.chn_tv3, R.id.chn_tv4,
			R.id.chn_tv5, R.id.chn_tv6, R.id.chn_tv7, R.id.chn_tv8 };
}
