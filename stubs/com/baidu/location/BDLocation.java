// Stand-in for the Baidu location SDK's BDLocation: a plain value holder for one location fix.
package com.baidu.location;

/**
 * One location fix. Nothing makes these on the host; a test builds one with the setters and hands
 * it to {@link LocationClient#deliverLocation(BDLocation)}.
 */
public class BDLocation {
    private double latitude;
    private double longitude;
    private float radius;
    private String city;
    private String province;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        // Always 0, as nothing sets it, unlike a real Baidu fix.
        return radius;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
