/*
 * Strategy for reading the serving cell from a TelephonyManager into a CellInfo bean.
 */
package com.midelix.tutu.util;

import android.telephony.TelephonyManager;

import com.midelix.tutu.bean.NetwrokData;

public interface CellLocationUtil {

	public abstract NetwrokData.CellInfo getCellInfo(TelephonyManager telephony);
}
