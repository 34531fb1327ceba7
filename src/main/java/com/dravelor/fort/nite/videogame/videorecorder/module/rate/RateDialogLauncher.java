/*
 * Decides whether the rating prompt may be shown and, if so, records the showing and starts
 * RateActivity half a second later. It needs both feature switches on, the store app installed,
 * fewer than three recorded showings, and a last showing on an earlier local calendar day.
 */
package com.dravelor.fort.nite.videogame.videorecorder.module.rate;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.privaria.aiii.screen.recorder.AppConfig;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;
import com.privaria.aiii.screen.recorder.utils.AppUtils;
import com.privaria.aiii.screen.recorder.utils.Logger;

import java.util.TimeZone;

public class RateDialogLauncher {
    /**
     * Synchronized so that concurrent calls read and update the count and the last time one at a
     * time. new Handler() ties the delayed start to the calling thread's Looper, so the caller's
     * thread must have one.
     */
    public synchronized static boolean tryShowRateDialog(final Context context){
        boolean rateConfigEnable = AppConfig.RATE_ENABLED && PreferenceHelper.isRateGuideEnabled();
        if(!rateConfigEnable){
            return false;
        }
        if(!AppUtils.isAppInstalled(context, "com.android.vending")){
            Logger.d("rmr", "未安装GP,不予显示评分引导");
            return false;
        }
        int showCount = PreferenceHelper.getRateShowCount();
        Logger.d("rmr", "显示rate提示框的次数="+showCount);
        if(showCount >= 3){
            return false;
        }
        boolean isSameDay = isSameDay(PreferenceHelper.getRateLastShowTime(), System.currentTimeMillis());
        Logger.d("rmr", "isSameDay＝"+isSameDay);
        if(!isSameDay){
            // Time and count are saved before the activity starts, so a prompt counts even if it
            // is never touched; prompts on three separate days reach the limit.
            PreferenceHelper.setRateLastShowTime(System.currentTimeMillis());
            PreferenceHelper.setRateShowCount(showCount + 1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent rateIntent = new Intent(context, RateActivity.class);
                    // Required because the context passed in may not be an Activity.
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(rateIntent);
                }
            }, 500);
            // True means the start is scheduled, not that the prompt has appeared yet.
            return true;
        }else{
            return false;
        }
    }

    private static boolean isSameDay(long dateA, long dateB){
        // Each instant gets its own zone offset, so dividing by the 86,400,000 ms in a day yields
        // a local day number; for example, an offset of +8 h moves 20:00 UTC to 04:00 on the next
        // day.
        long dateAInTz = dateA + TimeZone.getDefault().getOffset(dateA);
        long dateBInTz = dateB + TimeZone.getDefault().getOffset(dateB);
        long dayA = dateAInTz / (24 * 60 * 60 * 1000);
        long dayB = dateBInTz / (24 * 60 * 60 * 1000);
        return dayA == dayB;
    }
}
