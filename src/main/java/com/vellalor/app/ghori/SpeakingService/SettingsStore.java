/*
 * Reads and writes int and boolean settings in one shared preferences file. Every method reopens
 * that file by name with MODE_MULTI_PROCESS, so each call stands alone and needs no setup or
 * ordering.
 */
package com.vellalor.app.ghori.SpeakingService;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

    public static void saveInt(Context ctx, String key, int value)
    {
        SharedPreferences settings = ctx.getSharedPreferences("TalkingClockBangla", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        // apply returns at once and writes to disk in the background, but a load made right after
        // already sees the new value.
        editor.apply();
    }

    public static void saveBoolean(Context ctx, String key, boolean value)
    {
        SharedPreferences settings = ctx.getSharedPreferences("TalkingClockBangla", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int loadInt(Context ctx, String key, int defValue)
    {
        SharedPreferences settings = ctx.getSharedPreferences("TalkingClockBangla", Context.MODE_MULTI_PROCESS);
        // Returns defValue when the key was never saved, and throws ClassCastException if the key
        // holds a boolean.
        return settings.getInt(key, defValue);
    }

    public static boolean loadBoolean(Context ctx, String key, boolean defValue)
    {
        SharedPreferences settings = ctx.getSharedPreferences("TalkingClockBangla", Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(key, defValue);
    }
}
