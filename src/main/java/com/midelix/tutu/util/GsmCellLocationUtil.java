/*
 * Builds a CellInfo from the serving GSM cell's id and area code and from the country and network
 * codes in the operator string.
 */
package com.midelix.tutu.util;

import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.midelix.tutu.bean.NetwrokData;

public class GsmCellLocationUtil implements CellLocationUtil {

	@Override
	public NetwrokData.CellInfo getCellInfo(TelephonyManager telephony) {
		// The cast assumes a GSM phone, which GoogleGeolocationProvider checks first; a null
		// location or a cell id of 0 or below gives null.
		GsmCellLocation cellLocation = (GsmCellLocation) telephony
				.getCellLocation();
		if (cellLocation == null || cellLocation.getCid() <= 0)
			return null;
		NetwrokData.CellInfo cellInfo = new NetwrokData.CellInfo();
		cellInfo.setCellId(cellLocation.getCid());
		cellInfo.setLocationAreaCode(cellLocation.getLac());
		String operator = telephony.getNetworkOperator();
		if (!TextUtils.isEmpty(operator) && operator.length() >= 3) {
			// Operator "310260" gives country code "310" and network code "260"; strings shorter
			// than three characters leave both unset.
			String mcc = telephony.getNetworkOperator().substring(0, 3);
			cellInfo.setMobileCountryCode(mcc);
			String mnc = telephony.getNetworkOperator().substring(3);
			cellInfo.setMobileNetworkCode(mnc);
		}
		return cellInfo;
	}

}
