/*
 * Maps the active connection to a small integer code by checking, in order, whether anything is
 * connected, whether it is Wi-Fi, whether it is mobile at all, and then which radio generation the
 * mobile subtype belongs to.
 */
package com.dalbera.iiii.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

/**
 * Active network as a code for DeviceInfo.NetworkType.fromCode: 1 wifi, 2 2G, 3 3G, 5 4G,
 * 4 other, -1 none.
 */
public class NetworkInfo {

  public static int getNetworkCode(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing ConnectivityManager is handled like having no active network, so the method
    // returns -1 instead of throwing.
    android.net.NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
    if (active == null || !active.isConnected()) {
      return -1;
    }
    if (active.getType() == ConnectivityManager.TYPE_WIFI) {
      return 1;
    }
    // Connection types other than Wi-Fi and mobile, such as Ethernet or Bluetooth, end here as 4,
    // because only mobile networks have a radio subtype.
    if (active.getType() != ConnectivityManager.TYPE_MOBILE) {
      return 4;
    }
    switch (active.getSubtype()) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return 2;
      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_HSDPA:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_HSPA:
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
      case TelephonyManager.NETWORK_TYPE_EHRPD:
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        return 3;
      case TelephonyManager.NETWORK_TYPE_LTE:
        return 5;
      // Subtypes not listed, for example NR, also give 4, not 5.
      default:
        return 4;
    }
  }
}
