package com.dalbera.iiii.device;

/**
 * Debug Config
 *
 */
public class DebugConfig {
  /** 日志开关 */
  public static boolean logEnabled = true;

  /** DEBUG调试开关 */
  public static boolean debugEnabled = true;

  /** 环境变量 */
  public static String environment = "prod";

  /** Test mode: the deep link step waits for the network and one fetch try */
  public static boolean testMode = false;

  /** ReportSdk's own debug switch */
  public static boolean REPORT_DEBUG = false;
}
