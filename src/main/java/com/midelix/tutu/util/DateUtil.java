/*
 * Gives the current local time as a fourteen-digit timestamp; two calls within the same second
 * return the same string.
 */
package com.midelix.tutu.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** Current time as yyyyMMddHHmmss, used for temp file names. */
	public static String getTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
