/*
 * Collects snapshots of device state, each getter working on its own with no shared state. Battery
 * data comes from the sticky ACTION_BATTERY_CHANGED broadcast, RAM from ActivityManager and the
 * first line of /proc/meminfo, storage from StatFs on external storage, and CPU idle from parsing
 * one run of the top command. Raw platform codes for charging, SIM and network are mapped to
 * enums, and unmatched codes become UNKNOWN values. Most numeric getters report failure with
 * negative values rather than exceptions. Several getters take a Context they never use.
 */
package com.dalbera.iiii.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android设备信息获取通用类
 *
 */
public class DeviceInfo {

  /**
   * 充电状态
   *
   */
  public enum ChargingType {
    /** 未知充电状态 */
    UNKNOWN("UNKNOWN"),
    /** AC充电 */
    AC("AC"),
    /** USB充电 */
    USB("USB"),
    /** 无线充电 */
    WIRELESS("WIRELESS"),
    /** 电池供电 */
    ON_BATTERY("ON_BATTERY");

    /** AC充电状态值  = 1 */
    private static final int BATTERY_PLUGGED_AC = 0X1;
    /** USB充电状态值 = 2  */
    private static final int BATTERY_PLUGGED_USB = 0x2;
    /** 无线充电状态值 = 4 */
    private static final int BATTERY_PLUGGED_WIRELESS = 0X4;
    /** 未插电(电池供电)状态值 = 0 */
    private static final int BATTERY_UNKNOWN_VALUE = 0x0;

    public String getLabel() {
      return label;
    }

    private final String label;

    ChargingType(String label) {
      this.label = label;
    }

    /**
     * Only exact single values match. A combined plug bitmask such as 3, or the -1 passed in when
     * the extra is missing, falls to UNKNOWN, while 0 means running on battery.
     */
    public static ChargingType fromCode(int code) {
      switch (code) {
        case BATTERY_PLUGGED_AC:
          return AC;
        case BATTERY_PLUGGED_USB:
          return USB;
        case BATTERY_PLUGGED_WIRELESS:
          return WIRELESS;
        case BATTERY_UNKNOWN_VALUE:
          return ON_BATTERY;
        default:
          return UNKNOWN;
      }
    }
  }



  /**
   * Labels for the network codes returned by NetworkInfo.getNetworkCode. Any code other than 1, 2,
   * 3, 5 and -1, including 4, maps to UNKNOWN.
   */
  public enum  NetworkType{

    _2G("2g"),
    _3G("3g"),
    _4G("4g"),
    WIFI("wifi"),
    NONE("none"),
    UNKNOWN("unknown");

    public String getLabel() {
      return label;
    }

    private final String label;

    NetworkType(String label) {
      this.label = label;
    }


    public static NetworkType fromCode(int code) {
      switch (code) {
        case 1:
          return WIFI;
        case 2:
          return _2G;
        case 3:
          return _3G;
        case 5:
          return _4G;
        case -1:
          return NONE;
        default:
          return UNKNOWN;
      }
    }

  }
  public static ChargingType getChargingType(Context context) {
    // Registering a null receiver for this sticky action returns the last battery broadcast
    // without subscribing to later ones.
    Intent battery = context
        .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (battery == null) {
      return ChargingType.UNKNOWN;
    }
    int plugType = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    return ChargingType.fromCode(plugType);
  }




  /**
   * Error codes: -1 means no battery broadcast, -2 means the level extra is missing, -3 means the
   * scale extra is missing. The percentage is truncated, so level 2 with scale 3 gives 66.
   */
  public static int getBatteryLevel(Context context) {
    Intent batteryIntent = context
        .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (batteryIntent == null) {
      return -1;
    }

    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

    if (level == -1) {
      return -2;
    }

    if (scale == -1) {
      return -3;
    }

    return (int) (((float) level / (float) scale) * 100.0f);
  }

  public static int getBatteryTemperature(Context context){
    Intent batteryIntent = context
            .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (batteryIntent == null) {
      return -1;
    }
    int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,-1);


    // The extra is in tenths of a degree Celsius. Zero, negative or missing values give -4;
    // otherwise 315 becomes 31 by integer division.
    if(temperature <= 0) return -4;

    return temperature / 10;
  }

  /**
   * 开始到现在的uptime
   *
   * @see android.os.SystemClock#uptimeMillis()
   */
  public static int getUptimeSeconds(Context context) {
    // uptimeMillis does not count time spent in deep sleep.
    return (int) (SystemClock.uptimeMillis() / 1000);
  }



  /**
   * Returns idle ticks as a percentage of total ticks from top's CPU line: -1 if no such line was
   * found, -2 if either number cannot be parsed. The example line gives 46 / 70 * 100, about 65.7.
   */
  public static float getCpuIdlePercent(Context context) {
    final String topCpuLine = readTopCpuLine();
    if (topCpuLine == null) return -1;

    // Example:
    //   User 16 + Nice 0 + Sys 7 + Idle 46 + IOW 0 + IRQ 1 + SIRQ 0 = 70
    float idle;
    float total;

    //读取cpu idle和总的cpu idle time
    Matcher m = Pattern.compile("\\+ Idle (\\d+) \\+").matcher(topCpuLine);
    if (m.find()) {
      String idleValue = m.group(1);
      try {
        idle = Float.parseFloat(idleValue);
      } catch (NumberFormatException e) {
        return -2;
      }
    } else {
      return -2;
    }

    // The total is the number after "=" at the very end of the line.
    m = Pattern.compile("= (\\d+)$").matcher(topCpuLine);
    if (m.find()) {
      String totalValue = m.group(1);
      try {
        total = Float.parseFloat(totalValue);
      } catch (NumberFormatException e) {
        return -2;
      }
    } else {
      return -2;
    }

    return idle / total * 100.0f;
  }

  public static long getTotalMemory(Context context) {
    return readTotalMemory();
  }

  public static long getAvailableMemory(Context context){
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    ActivityManager manager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
    // availMem is in bytes, as reported by ActivityManager.
    manager.getMemoryInfo(memoryInfo);
    return memoryInfo.availMem;
  }

  //get total storage of device
  public static long getTotalStorage(Context context) {
    // Stays -1 when external storage is not mounted or StatFs throws.
    long SDCardSize = -1;
    try {
     if(android.os.Environment.getExternalStorageState().equals(
          android.os.Environment.MEDIA_MOUNTED)){// 判断SD卡是否存在
      File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSize();
      long blockCount = stat.getBlockCount();
      // Both factors are long, so large volumes do not overflow int arithmetic.
      SDCardSize = blockCount * blockSize;
      return SDCardSize;
    }
    else {
      return SDCardSize;
    }} catch (Exception e) {
      return SDCardSize;
    }
  }

  public static long getAvailableStorage(Context context) {
    long SDAVGSize = -1;
    try {
      if(Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED)){// 判断SD卡是否存在
          File path = Environment.getExternalStorageDirectory();
          StatFs stat = new StatFs(path .getPath());
          long blockSize = stat.getBlockSize();
          // Available blocks are the blocks free for apps, while getBlockCount in getTotalStorage
          // counts every block.
          long availableBlocks = stat.getAvailableBlocks(); // 注意与上面ｇｅｔblockcount的区别,
          SDAVGSize = availableBlocks * blockSize;
          return SDAVGSize;
      }
      else {
      return SDAVGSize;
    }} catch (Exception e) {
        return SDAVGSize;
    }
  }
  /**
   * Get sim state of device
   *
   *
   */
  public enum SimState {
    /** unknown  */
    SIM_STATE_UNKNOWN,
    /** the sim card is not plugged */
    SIM_STATE_ABSENT,
    /** the sim card is locked  by pin */
    SIM_STATE_PIN_REQUIRED,
    /** the sim card is puk locked*/
    SIM_STATE_PUK_REQUIRED,
    /** the sim card is locked  by network  */
    SIM_STATE_NETWORK_LOCKED,
    /** the feature of sim  can be use*/
    SIM_STATE_READY;

    /**
     * SIM state codes not listed here, such as newer platform states, map to SIM_STATE_UNKNOWN.
     */
    public static SimState fromCode(int simState) {
      switch (simState) {
        case TelephonyManager.SIM_STATE_ABSENT:
          return SIM_STATE_ABSENT;
        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
          return SIM_STATE_NETWORK_LOCKED;
        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
          return SIM_STATE_PIN_REQUIRED;
        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
          return SIM_STATE_PUK_REQUIRED;
        case TelephonyManager.SIM_STATE_READY:
          return SIM_STATE_READY;
        case TelephonyManager.SIM_STATE_UNKNOWN:
        default:
          return SIM_STATE_UNKNOWN;
      }
    }
  }

  //get status of sim
  public static SimState getSimState(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context
            .getSystemService(Context.TELEPHONY_SERVICE);
    return SimState.fromCode(telephonyManager.getSimState());
  }

  public static NetworkType getNetworkType(Context context) {
    return NetworkType.fromCode(NetworkInfo.getNetworkCode(context));
  }

  private static long readTotalMemory() {

    try {
      // Reads only the first line of /proc/meminfo and takes its first run of digits, converted
      // from kB to bytes. For example, "MemTotal: 3809024 kB" gives 3900440576.
      RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
      String load = reader.readLine();
      Pattern p = Pattern.compile("(\\d+)");
      Matcher m = p.matcher(load);
      reader.close();
      if (m.find()) {
        return Long.parseLong(m.group(1)) * 1024;
      }
    } catch (IOException io) {
      if (DebugConfig.logEnabled) {
        Log.e("DeviceInfoHelper", "read file error", io);
      }
    }

    return -1;
  }

  private static String readTopCpuLine() {
    BufferedReader br = null;
    Process p = null;
    String result = null;
    try {
      // Runs top once and keeps the first line that passes isCpuLine, stopping the read there. The
      // reader is closed and the process destroyed in finally even if reading fails.
      p = Runtime.getRuntime().exec("top -n 1");
      br = new BufferedReader(new InputStreamReader(p.getInputStream()));
      String line;
      while ((line = br.readLine()) != null) {
        if (isCpuLine(line)) {
          result = line;
          break;
        }
      }
    } catch (IOException e) {
      if (DebugConfig.logEnabled) {
        Log.e("DeviceInfoHelper", "error in getting CPU line of top", e);
      }
    } finally {
      try {
        if (br != null) {
          br.close();
        }
        if (p != null) {
          p.destroy();
        }
      } catch (IOException e) {
      }
    }

    if (result != null && isCpuLine(result)) return result;
    return null;
  }

  /**
   * Accepts the tick-count form of top's CPU summary, starting with "User" and containing "=", and
   * rejects lines in percentage form.
   */
  private static boolean isCpuLine(String line) {
    return line.startsWith("User") && line.contains("=") && !line.contains("%");
  }
}
