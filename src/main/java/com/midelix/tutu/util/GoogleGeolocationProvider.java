/*
 * Collects the serving GSM cell, its neighbours, the connected access point and scanned access
 * points into a NetwrokData set, then asks the listener to resolve a network location. update
 * resets the set, registers for scan results, adds cell and connected-BSSID entries, starts a scan
 * and triggers a lookup. Each scan broadcast then adds the other BSSIDs and triggers another
 * lookup. removeUpdates unregisters the receiver.
 */
package com.midelix.tutu.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationListener;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.midelix.tutu.bean.NetwrokData;

import java.util.Iterator;
import java.util.List;

public class GoogleGeolocationProvider {

	private String bssid;
	private NetwrokData.CellInfo cellInfo;
	private Context context;
	private LocationListener locationListener;
	private NetwrokData netwrokData;
	private boolean registerWifi = false;
	private WifiManager wifiManager;
	private TelephonyManager telephonyManager;
	private WifiScanReceiver wifiScanReceiver;

	class WifiScanReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wifiManager != null && wifiManager.getScanResults() != null) {
				Iterator<ScanResult> iterator = wifiManager.getScanResults()
						.iterator();
				while (iterator.hasNext()) {
					ScanResult result = iterator.next();
					// Skips the connected access point, which update already added.
					if (!result.BSSID.equals(bssid)) {
						NetwrokData.WifiInfo wifiInfo = new NetwrokData.WifiInfo();
						wifiInfo.setBssid(result.BSSID);
						netwrokData.addWifiInfo(wifiInfo);
					}
				}
			}
			// Runs on every scan broadcast, and nothing here clears the set between broadcasts, so
			// each lookup uses everything gathered since update.
			updateLocation();
		}
	}

	GoogleGeolocationProvider(Context context, LocationListener locationListener) {
		this.context = context;
		this.locationListener = locationListener;
		wifiManager = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);
		telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		wifiScanReceiver = new WifiScanReceiver();
		netwrokData = new NetwrokData();
	}

	/**
	 * Resets the previous round so each update starts from empty data.
	 */
	private void cleanNetworkInfo() {
		this.bssid = null;
		this.cellInfo = null;
		this.netwrokData.clear();
	}

	private void updateLocation() {
		// No lookup runs while both lists are empty; otherwise the listener is cast to
		// LocationUpdater, so any other LocationListener throws ClassCastException.
		if (netwrokData.isCellInfoEmpty() && netwrokData.isWifiInfoEmpty())
			return;
		((LocationUpdater) locationListener).updateNetworkLocation();
	}

	public String getBssid() {
		return bssid;
	}

	public NetwrokData.CellInfo getCellInfo() {
		return cellInfo;
	}

	void removeUpdates() {
		// The flag keeps unregisterReceiver from running on an unregistered receiver, which would
		// throw IllegalArgumentException.
		if (registerWifi) {
			registerWifi = false;
			context.unregisterReceiver(wifiScanReceiver);
		}
	}

	void update() {
		cleanNetworkInfo();
		context.registerReceiver(wifiScanReceiver, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		registerWifi = true;
		if (telephonyManager == null)
			return;
		int phoneType = telephonyManager.getPhoneType();
		CellLocationUtil cellLocationUtil = null;
		// Only GSM phones get a cell reader, so any other phone type returns with the receiver
		// registered but no data, scan or lookup.
		if (TelephonyManager.PHONE_TYPE_GSM == phoneType) {
			cellLocationUtil = new GsmCellLocationUtil();
		}
		if (cellLocationUtil == null)
			return;
		cellInfo = cellLocationUtil.getCellInfo(telephonyManager);
		if (cellInfo == null)
			return;
		netwrokData.addCellInfo(cellInfo);
		List<NeighboringCellInfo> neighboringCells = telephonyManager
				.getNeighboringCellInfo();
		if (neighboringCells != null) {
			Iterator<NeighboringCellInfo> iterator = neighboringCells.iterator();
			while (iterator.hasNext()) {
				int cellId = iterator.next().getCid();
				// getCid gives -1 when unknown; that value and the serving cell are skipped, and
				// each neighbour borrows the serving cell's area, country and network codes.
				if (cellId == -1 || cellId == cellInfo.getCellId())
					continue;
				NetwrokData.CellInfo neighbourCellInfo = new NetwrokData.CellInfo();
				neighbourCellInfo.setCellId(cellId);
				neighbourCellInfo.setLocationAreaCode(cellInfo.getLocationAreaCode());
				neighbourCellInfo.setMobileCountryCode(cellInfo
						.getMobileCountryCode());
				neighbourCellInfo.setMobileNetworkCode(cellInfo
						.getMobileNetworkCode());
				netwrokData.addCellInfo(neighbourCellInfo);
			}
		}
		if (wifiManager != null) // a device without Wi-Fi has no manager
			bssid = wifiManager.getConnectionInfo().getBSSID();
		// isEmpty also covers a null BSSID when not connected.
		if (!TextUtils.isEmpty(bssid)) {
			NetwrokData.WifiInfo wifiInfo = new NetwrokData.WifiInfo();
			wifiInfo.setBssid(bssid);
			netwrokData.addWifiInfo(wifiInfo);
		}
		// Scan results later arrive at WifiScanReceiver; with Wi-Fi off, the lookup below is the
		// only one this call triggers.
		if (wifiManager != null && wifiManager.isWifiEnabled()) wifiManager.startScan();
		updateLocation();
	}
}
