/*
 * Static getters that report device facts: a MAC string built from the network interfaces, and
 * several values read straight from android.os.Build.
 */
package com.tv.model;

import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the app tells about the device it runs on, from android.os.Build and the network
 * interfaces.
 */
public class DeviceInfo {

	/**
	 * The hardware address of the first network interface that has one, as "aa:bb:cc:dd:ee:ff";
	 * "" when none has.
	 */
	public static String getMac() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = ni.getHardwareAddress();
				// Interfaces without a hardware address, such as loopback, are skipped rather than
				// ending the search.
				if (address == null || address.length == 0) {
					continue;
				}
				StringBuilder mac = new StringBuilder();
				for (byte b : address) {
					if (mac.length() > 0) {
						mac.append(':');
					}
					// b & 0xff turns the signed byte into 0 to 255, so byte -1 prints as "ff"
					// rather than a negative value.
					mac.append(String.format("%02x", b & 0xff));
				}
				return mac.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getChipsetType() {
		return Build.HARDWARE;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getPid() {
		return Build.PRODUCT;
	}

	public static String getAllVersionNumber() {
		return Build.DISPLAY;
	}

	public static String getOsType() {
		return "android " + Build.VERSION.RELEASE;
	}
}
