/* Plain stand-in for the Baidu location SDK's LocationClient, which can't be had here: there is no location device, so a request delivers nothing. */
package com.baidu.location;

public class LocationClient {
	public int requestLocation() { return 0; }
}
