// Stand-in for the Baidu location SDK's LocationClientOption: the settings a location client is given.
package com.baidu.location;

/**
 * The settings are accepted and not kept: no location device stands behind the client.
 */
public class LocationClientOption {

    public enum LocationMode {
        Battery_Saving
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setOpenGps(boolean openGps) {
    }
}
