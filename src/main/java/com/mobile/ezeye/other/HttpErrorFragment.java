/*
 * Declares an empty support-library Fragment with no members of its own.
 */
package com.mobile.ezeye.other;

import android.support.v4.app.Fragment;

public class HttpErrorFragment extends Fragment {
}
