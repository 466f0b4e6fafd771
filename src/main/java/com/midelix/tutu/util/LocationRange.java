package com.midelix.tutu.util;

import android.util.Log;

/**
 * Static helpers for the great-circle distance between two points and for a lat/lng square around
 * a point.
 */
public class LocationRange {

	public static double earthRadiusKm = 6378.137; //地球半径

	public static int latlongTometre =110950;  //经纬度转换为2点之间的长度

	public static int converUnit=1000;//将距离转换为搜索的单位

	/**
	 * 获取两点之间的距离
	 */
	public static double GetDistance(double p1Lat,double p1Lng,double p2Lat,double p2Lng)
	{

		double dLat1InRad = p1Lat * (Math.PI / 180.0d);
		double dLong1InRad = p1Lng * (Math.PI / 180.0d);
		double dLat2InRad = p2Lat * (Math.PI / 180.0d);
		double dLong2InRad = p2Lng * (Math.PI / 180.0d);
		double dLongitude = dLong2InRad - dLong1InRad;
		double dLatitude = dLat2InRad - dLat1InRad;
		// Haversine formula on radians. The result is in km because earthRadiusKm is in km.
		double a = Math.pow(Math.sin(dLatitude / 2.0d), 2.0d) + Math.cos(dLat1InRad) * Math.cos(dLat2InRad) * Math.pow(Math.sin(dLongitude / 2.0d), 2.0d);
		double c = 2.0d * Math.atan2(Math.sqrt(a), Math.sqrt(1.0d - a));
		return earthRadiusKm * c;
	}
	public static String getDistanceM(double p1Lat,double p1Lng,double p2Lat,double p2Lng)
	{
		String distanceStr=null;
		// The distance is in metres. Above 10000 m it shows as whole kilometres, otherwise as
		// whole metres. Both are truncated: 12.7 km gives "12千米" and 850.6 m gives "850米".
		double distance=GetDistance(p1Lat,p1Lng,p2Lat,p2Lng)*1000;//确保能够正确运算
		if(distance>10*1000){
			distanceStr=(int)(distance/1000)+"千米";
		}else {
			distanceStr=(int)distance+"米";
		}

		return distanceStr;
	}
	
	/**
	 * @param p1Lat 经度 纬度
	 * @param distance 米
	 * @return 边长2点之间要搜索的正方形的四个点经纬度坐标
	 */
	public static double[][] GetTwoPointLocation(double p1Lat,double p1Lng,int distance)
	{
		double[][] twoPointLocation = new double[2][2];
		// side is distance / √2. For distance 1000, side ≈ 707.1 m and secDistance ≈ 707.1 / 110950 ≈
		// 0.00637 degrees, and that same offset is applied to both lat and lng. The result is row
		// 0 = (lat+d, lng-d) and row 1 = (lat-d, lng+d).
		double side=Math.sqrt(Math.pow(distance, 2)/2);//边长
		Log.d("GetTwoPointLocation", "latlongTometre:"+latlongTometre+"距离："+distance+"边长："+side);
		double secDistance=(side/latlongTometre);
		Log.d("GetTwoPointLocation", "相差维度:"+secDistance);
		twoPointLocation[0][0]=p1Lat+secDistance;
		Log.d("GetTwoPointLocation", "x1:"+twoPointLocation[0][0]);
		twoPointLocation[0][1]=p1Lng-secDistance;
		Log.d("GetTwoPointLocation", "y1:"+twoPointLocation[0][1]);
		twoPointLocation[1][0]=p1Lat-secDistance;
		Log.d("GetTwoPointLocation", "x2："+twoPointLocation[1][0]);
		twoPointLocation[1][1]=p1Lng+secDistance;
		Log.d("GetTwoPointLocation", "y2:"+twoPointLocation[1][1]);
		return twoPointLocation;
	}
}
