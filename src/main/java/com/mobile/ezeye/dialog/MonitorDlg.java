/*
 * Declares a stateless class whose only member is an empty no-argument constructor.
 */
package com.mobile.ezeye.dialog;

public class MonitorDlg {
    public MonitorDlg() {
    }
}
