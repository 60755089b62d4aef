/*
 * Static shortcuts that show a system toast at once, long or short, from either text or a string
 * resource id.
 */
package com.mobile.ezeye.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * Lint warns about toasts that are made but not shown; here every toast is shown right away.
 */
@SuppressLint("ShowToast") 
public class MyToast {
	public static final void makeTextLong(Context context, CharSequence text, boolean iShowLog) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}


	/**
	 * The int overloads pass a string resource id, which Toast resolves through the given context.
	 */
	public static final void makeTextLong(Context context, int text, boolean iShowLog) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static final void makeTextShort(Context context, CharSequence text, boolean iShowLog) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static final void makeTextShort(Context context, int text, boolean iShowLog) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
