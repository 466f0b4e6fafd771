/*
 * Serializable collection of radio observations: cell records with their ids and codes, and Wi-Fi
 * records holding one BSSID each. Callers add entries, test each kind for emptiness, and clear
 * both lists together before refilling. The lists have no getters, so only the emptiness checks
 * read them here.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serving and neighbouring cells plus Wi-Fi BSSIDs seen by the device, for network location.
 */
public class NetwrokData implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<CellInfo> cellInfos = new ArrayList<CellInfo>();
	private List<WifiInfo> wifiInfos = new ArrayList<WifiInfo>();

	/**
	 * Empties both lists at once, so a refill that adds only cells leaves no stale Wi-Fi entries
	 * behind.
	 */
	public void clear() {
		cellInfos.clear();
		wifiInfos.clear();
	}

	public boolean isCellInfoEmpty() {
		return cellInfos.isEmpty();
	}

	public boolean isWifiInfoEmpty() {
		return wifiInfos.isEmpty();
	}

	public void addCellInfo(CellInfo cellInfo) {
		cellInfos.add(cellInfo);
	}

	public void addWifiInfo(WifiInfo wifiInfo) {
		wifiInfos.add(wifiInfo);
	}

	/**
	 * One cell observation. The country and network codes are stored as strings, while the cell id
	 * and area code are ints.
	 */
	public static class CellInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		private int cellId;
		private int locationAreaCode;
		private String mobileCountryCode;
		private String mobileNetworkCode;

		public int getCellId() {
			return cellId;
		}

		public void setCellId(int cellId) {
			this.cellId = cellId;
		}

		public int getLocationAreaCode() {
			return locationAreaCode;
		}

		public void setLocationAreaCode(int locationAreaCode) {
			this.locationAreaCode = locationAreaCode;
		}

		public String getMobileCountryCode() {
			return mobileCountryCode;
		}

		public void setMobileCountryCode(String mobileCountryCode) {
			this.mobileCountryCode = mobileCountryCode;
		}

		public String getMobileNetworkCode() {
			return mobileNetworkCode;
		}

		public void setMobileNetworkCode(String mobileNetworkCode) {
			this.mobileNetworkCode = mobileNetworkCode;
		}
	}

	/**
	 * One Wi-Fi observation. It only takes a BSSID and has no getter.
	 */
	public static class WifiInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		private String bssid;

		public void setBssid(String bssid) {
			this.bssid = bssid;
		}
	}
}
