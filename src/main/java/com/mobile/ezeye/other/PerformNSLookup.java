/*
 * Declares an empty class with no fields or methods.
 */
package com.mobile.ezeye.other;

public class PerformNSLookup {
}
