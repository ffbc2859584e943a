// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): a network fix read from the
// system properties pocket.location.lat / .lng / .city / .addr (defaults 39.98, 116.31, "北京", "中国" + city).
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude = Double.parseDouble(System.getProperty("pocket.location.lat", "39.98"));
    private final double longitude = Double.parseDouble(System.getProperty("pocket.location.lng", "116.31"));
    private final String city = System.getProperty("pocket.location.city", "北京");
    private final String addr = System.getProperty("pocket.location.addr", "中国" + city);

    public int getLocType() {
        return TypeNetWorkLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addr;
    }
}
