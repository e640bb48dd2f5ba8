/*
 * Reports whether the running Android release is Gingerbread or later.
 */
package com.solrivo.simple.factory.reset.utils;

import android.os.Build;

public class CommonUtils {

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
