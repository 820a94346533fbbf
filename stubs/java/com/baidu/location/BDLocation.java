/*
 * Stand-in for the Baidu location SDK (not served by any registry): one located position with its
 * address, or none when the address is unknown.
 */
package com.baidu.location;

public class BDLocation {
    private final Address address;

    public BDLocation(Address address) {
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }
}
