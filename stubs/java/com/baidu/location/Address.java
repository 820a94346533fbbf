/*
 * Stand-in for the Baidu location SDK (not served by any registry): the address of a location,
 * taken from an android.location.Address.
 */
package com.baidu.location;

public class Address {
    public final String country;
    public final String province;
    public final String city;
    public final String district;
    public final String street;
    public final String address;

    public Address(android.location.Address source) {
        country = source.getCountryName();
        province = source.getAdminArea();
        city = source.getLocality();
        district = source.getSubLocality();
        street = source.getThoroughfare();
        address = source.getMaxAddressLineIndex() >= 0 ? source.getAddressLine(0) : null;
    }
}
