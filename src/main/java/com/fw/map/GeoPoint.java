/*
 * Stores one location in the WGS84, GCJ02 and BD09 systems and converts from whichever system the
 * constructor was given, using CoordinateConverter. WGS84 is filled in at construction. GCJ02 and
 * BD09 are computed on first request by their getters and then kept in the fields. A pair at
 * exactly 0,0 counts as not yet computed, which is why the lazy paths test both values for zero.
 */
package com.fw.map;

import geo.CoordinateConverter;

/**
 * 表示经纬度的坐标点
 */
public class GeoPoint {
    private double bd09Lat;
    private double bd09Lon;
    private double gcj02Lat;
    private double gcj02Lon;
    private double rawLat;
    private double rawLon;
    private double wgs84Lat;
    private double wgs84Lon;

    /**
     * 构造坐标
     *
     * @param geoType  原始坐标的类型
     * @param lat      原始坐标的纬度
     * @param lon      原始坐标的经度
     */
    public GeoPoint(int geoType, double lat, double lon) {
        rawLat = lat;
        rawLon = lon;
        // The case labels map geoType 1 to WGS84, 2 to GCJ02 and 3 to BD09. Any other value keeps
        // only the raw pair, so the WGS84 getters return 0 and the lazy getters convert from that
        // 0,0 WGS84 pair.
        switch(geoType) {
            case 1: // WGS84
                wgs84Lat = lat;
                wgs84Lon = lon;
                break;
            case 2: // GCJ02
                gcj02Lat = lat;
                gcj02Lon = lon;
                // CoordinateConverter takes longitude first and returns it first, so index 0 of
                // the result is longitude and index 1 is latitude.
                double[] latLon2 = CoordinateConverter.gcj02ToWgs84(lon, lat);
                wgs84Lat = latLon2[1];
                wgs84Lon = latLon2[0];
                break;
            case 3: // BD09
                bd09Lat = lat;
                bd09Lon = lon;
                // BD09 reaches WGS84 only by way of GCJ02, so this path also fills the GCJ02
                // fields, and computeGcj02 will not run its conversion later.
                double[] latLon = CoordinateConverter.bd09ToGcj02(lon, lat);
                gcj02Lat = latLon[1];
                gcj02Lon = latLon[0];
                latLon = CoordinateConverter.gcj02ToWgs84(gcj02Lon, gcj02Lat);
                wgs84Lat = latLon[1];
                wgs84Lon = latLon[0];
                break;
            default:
                break;
        }
    }

    private void computeBd09() {
        // A stored BD09 pair of 0,0 cannot be told apart from not computed, so such a point is
        // converted again on every call.
        if (bd09Lat == 0 && bd09Lon == 0) {
            // BD09 is derived from GCJ02, so GCJ02 is filled from WGS84 first when it is still
            // empty, the same step computeGcj02 performs.
            if (gcj02Lat == 0 && gcj02Lon == 0) {
                double[] latLon = CoordinateConverter.wgs84ToGcj02(wgs84Lon, wgs84Lat);
                gcj02Lat = latLon[1];
                gcj02Lon = latLon[0];
            }
            double[] bd09 = CoordinateConverter.gcj02ToBd09(gcj02Lon, gcj02Lat);
            bd09Lat = bd09[1];
            bd09Lon = bd09[0];
        }
    }

    private void computeGcj02() {
        if (gcj02Lat == 0 && gcj02Lon == 0) {
            double[] latLon = CoordinateConverter.wgs84ToGcj02(wgs84Lon, wgs84Lat);
            gcj02Lat = latLon[1];
            gcj02Lon = latLon[0];
        }
    }

    public	double	getBd09Lat()	{
        computeBd09();
        return	bd09Lat;
    }

    public	double	getBd09Lon()	{
        computeBd09();
        return	bd09Lon;
    }

    public	double	getGcj02Lat()	{
        computeGcj02();
        return	gcj02Lat;
    }

    public	double	getGcj02Lon()	{
        computeGcj02();
        return	gcj02Lon;
    }

    public	double	getRawLat()	{
        return	rawLat;
    }

    public	double	getRawLon()	{
        return	rawLon;
    }

    public	double	getWgs84Lat()	{
        return	wgs84Lat;
    }

    public	double	getWgs84Lon()	{
        return	wgs84Lon;
    }

    @Override
    public String toString(){
        // The string is built through the getters, so printing a point also fills the lazy GCJ02
        // and BD09 fields.
        return "WGS84Lat="+getWgs84Lat()
                +",WGS84Lon="+getWgs84Lon()
                +",GCJ02Lat="+getGcj02Lat()
                +",GCJ02Lon="+getGcj02Lon()
                +",BD09Lat="+getBd09Lat()
                +",BD09Lon="+getBd09Lon();
    }
}
