/*
 * Stand-in for the StubPackageManager of the link library's host (not available here): only its
 * constructor is called, by UpnpSearchActivity.getPackageManager. A plain PackageManager that
 * remembers the package name it was made for; it answers no query with a made-up package or
 * signature.
 */
package com.stub.packagemanager;

import android.app.ApplicationPackageManager;

public class StubPackageManager extends ApplicationPackageManager {

	final String packageName;

	public StubPackageManager(String packageName) {
		super(null, null);
		this.packageName = packageName;
	}
}
