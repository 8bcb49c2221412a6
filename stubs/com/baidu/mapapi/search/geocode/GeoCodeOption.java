// Stand-in for the Baidu map SDK's GeoCodeOption: the city and address to look up.
package com.baidu.mapapi.search.geocode;

/**
 * The stand-in geocoder finds nothing, so the city and address are accepted and not kept.
 */
public class GeoCodeOption {

    public GeoCodeOption city(String city) {
        return this;
    }

    public GeoCodeOption address(String address) {
        return this;
    }
}
