// Stand-in for the Baidu map SDK: the parts of an address found by reverse geocoding.
package com.baidu.mapapi.search;

public class MKAddressComponents {
	public String city;
	public String street;
	public String streetNumber;
}
