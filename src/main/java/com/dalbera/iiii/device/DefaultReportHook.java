/*
 * Supplies an IplSdk.ReportHook that declares no members of its own.
 */
package com.dalbera.iiii.device;

import com.alvarex.sdk.core.IplSdk;

public class DefaultReportHook implements IplSdk.ReportHook {
}
