/*
 * Wraps one private SharedPreferences file that holds a JSON string and an alarm flag string,
 * reached through static getters and setters. The constructor must run before any static call
 * because it fills PREFERENCES and EDITOR. A getter returns an empty string when its key is
 * absent.
 */
package com.pritaren.photomix.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    public static SharedPreferences PREFERENCES;
    public static SharedPreferences.Editor EDITOR;
    private static final String PREF_NAME = "photomix_Data";
    private static final String DATA = "json_data";
    private static final String isSET_ALARM = "isSetAlarm";


    public SharedPref(Context context) {
        PREFERENCES = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        EDITOR = PREFERENCES.edit();
    }

    public static String getDATA() {
        return PREFERENCES.getString(DATA, "");
    }

    public static void setDATA(String data) {
        EDITOR.putString(DATA, data);
        // commit writes synchronously, so the value is already stored when the call returns.
        EDITOR.commit();
    }

    public static String getIsSET_ALARM() {
        return PREFERENCES.getString(isSET_ALARM, "");
    }

    public static void setIsSET_ALARM(String isSet_alarm) {
        EDITOR.putString(isSET_ALARM, isSet_alarm);
        EDITOR.commit();
    }


}
