/*
 * Keeps the last fetched config JSON in one private SharedPreferences file, together with an
 * expiry time computed when it is stored. put records the JSON and its expiry, get replays the
 * stored JSON as a Single, and isExpried compares the current time with the stored expiry. The TTL
 * is a count of one Calendar unit, fixed at construction.
 */
package com.bridalor.aiii;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SAVE HIT VALUES IN PREF =/
 */
public class RxConfigCache {

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * ttlValue is a count of scheduleType units. scheduleType must be Calendar.SECOND, MINUTE,
     * HOUR or DAY_OF_MONTH.
     */
    private int ttlValue, scheduleType;

    public RxConfigCache(Context context) {
        // Defaults to a twelve-hour lifetime.
        this(context, 12, Calendar.HOUR);
    }

    public RxConfigCache(Context context, int ttlValue, int scheduleType) {
        this.context = context;

        prefs = this.context.getSharedPreferences("app.rxconfig", Context.MODE_PRIVATE);
        editor = prefs.edit();

        this.ttlValue = ttlValue;
        this.scheduleType = scheduleType;
    }

    private Date addDays(final Date start, final int days) {
        return addCalendarField(start, Calendar.DAY_OF_MONTH, days);
    }

    private Date addCalendarField(Date date, int calendarField, int amount) {
        if(date == null) {
            throw new IllegalArgumentException("The date must not be null");
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(calendarField, amount);

            return c.getTime();
        }
    }

    /**
     * For example, with ttlValue 12 and Calendar.HOUR, a put at 08:00 stores an expiry of 20:00
     * the same day.
     */
    private Date computeExpiry() {
        Date now = new Date();
        Date expiry;

        switch (scheduleType) {
            case Calendar.DAY_OF_MONTH:
                expiry = addDays(now, ttlValue);
                break;
            case Calendar.HOUR:
                expiry = addHours(now, ttlValue);
                break;
            case Calendar.MINUTE:
                expiry = addMinutes(now, ttlValue);
                break;
            case Calendar.SECOND:
                expiry = addSeconds(now, ttlValue);
                break;
            default:
                // Reached only when put runs, not at construction, so an unsupported unit goes
                // unnoticed until the first store.
                throw new RuntimeException("Invalid Schedule Timer, only: Calendar.SECOND/MINUTE/HOUR/DAY_OF_MONTH");
        }

        return expiry;
    }

    private Date addHours(final Date start, final int hours) {
        return addCalendarField(start, Calendar.HOUR_OF_DAY, hours);
    }

    private Date addMinutes(final Date start, final int minutes) {
        return addCalendarField(start, Calendar.MINUTE, minutes);
    }

    private Date addSeconds(final Date start, final int seconds) {
        return addCalendarField(start, Calendar.SECOND, seconds);
    }

    boolean isCacheEmpty() {
        return TextUtils.isEmpty(prefs.getString("last_appconfigs", ""));
    }

    public Single<JSONObject> get() {
        return Single.create(new SingleOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(SingleEmitter<JSONObject> e) throws JSONException {
                String data = prefs.getString("last_appconfigs", "");

                if (TextUtils.isEmpty(data)) {
                    // An empty or missing entry fails the Single instead of emitting an empty
                    // object.
                    e.onError(new NullPointerException("Cache data is empty"));
                } else {
                    e.onSuccess(new JSONObject(data));
                }
            }
        });
    }

    public boolean isExpried() {
        // The default of 0 makes a cache that has never been written count as expired.
        long expiry = prefs.getLong("hit_valid_time", 0L);

        return new Date().getTime() >= expiry;
    }

    public void put(JSONObject input) {
        if (input == null) {
            Log.e("RxConfigCache", "input data is null!");
            return;
        }

        // All three entries go out in one apply, so the JSON and its expiry are written together.
        editor.putLong("last_hit_timestamp", new Date().getTime())
                .putLong("hit_valid_time", computeExpiry().getTime())
                .putString("last_appconfigs", input.toString())
                .apply();
    }
}
