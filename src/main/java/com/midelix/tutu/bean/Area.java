/*
 * Holds province and city lookup data as plain string arrays, one-dimensional for provinces and
 * two-dimensional for cities, filled and read only through setters and getters.
 */
package com.midelix.tutu.bean;

public class Area {

	String[] provinceArrayName; // 省显示值
	String[] provinceArrayKey; // 省KEY
	String[] provinceArrayCoord; // 省经纬度
	/**
	 * Nothing here checks that the outer length of the city arrays matches the province arrays, or
	 * that the name, key and coordinate arrays line up; callers must keep them consistent.
	 */
	String[][] provinceArrayCitysName; // 城市显示值
	String[][] provinceArrayCitysKey; // 城市KEY
	String[][] provinceArrayCitysCoord; // 城市经纬度

	public String[] getProvinceArrayName() {
		return provinceArrayName;
	}

	/**
	 * Stores the caller's array reference as is, so later changes to that array show through every
	 * getter.
	 */
	public void setProvinceArrayName(String[] provinceArrayName) {
		this.provinceArrayName = provinceArrayName;
	}

	public String[] getProvinceArrayKey() {
		return provinceArrayKey;
	}

	public void setProvinceArrayKey(String[] provinceArrayKey) {
		this.provinceArrayKey = provinceArrayKey;
	}

	public String[] getProvinceArrayCoord() {
		return provinceArrayCoord;
	}

	public void setProvinceArrayCoord(String[] provinceArrayCoord) {
		this.provinceArrayCoord = provinceArrayCoord;
	}

	public String[][] getProvinceArrayCitysName() {
		return provinceArrayCitysName;
	}

	public void setProvinceArrayCitysName(String[][] provinceArrayCitysName) {
		this.provinceArrayCitysName = provinceArrayCitysName;
	}

	public String[][] getProvinceArrayCitysKey() {
		return provinceArrayCitysKey;
	}

	public void setProvinceArrayCitysKey(String[][] provinceArrayCitysKey) {
		this.provinceArrayCitysKey = provinceArrayCitysKey;
	}

	public String[][] getProvinceArrayCitysCoord() {
		return provinceArrayCitysCoord;
	}

	public void setProvinceArrayCitysCoord(String[][] provinceArrayCitysCoord) {
		this.provinceArrayCitysCoord = provinceArrayCitysCoord;
	}
}
