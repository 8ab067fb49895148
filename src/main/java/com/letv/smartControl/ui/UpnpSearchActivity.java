package com.letv.smartControl.ui;

import android.content.pm.PackageManager;

import com.stub.packagemanager.StubPackageManager;

public class UpnpSearchActivity {
  static {
    // The native methods below need this library loaded before any call; the static block loads it
    // once, when the class is first initialized.
    System.loadLibrary("linkshell");
  }

  public static int initLink = -1;
  
  public native int setEnv(String key, String value);

  public native String getVersion();
  public native int getTime();
  /**
   * 
   * initLinkShell:(初始化link)
   */
  public native int initLinkShell();

  public static native String getURLFromLinkShell(String mediaURI);

  // 返回以本类包名构造的PackageManager
  public PackageManager getPackageManager() {
    return new StubPackageManager(getPackageName());
  }

  public String getPackageName() {
    return "com.letv.smartControl";
  }

}
