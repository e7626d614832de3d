/*
 * Reads the widget's settings back from the JSON string that is kept in shared preferences.
 */
package com.smartwidgets.model;

import android.content.Context;

import com.google.gson.Gson;

/** The widget's settings, kept as JSON under "WidgetConfig" in the "PrefsForWidget" preferences. */
public class ConfigModel {
    /**
     * Gson keeps this default when the JSON has no clockColor, as with the "{}" fallback.
     */
    private int clockColor = 0xFFFFFFFF;

    public int getClockColor() {
        return clockColor;
    }

    public static ConfigModel load(Context context) {
        String json = context.getSharedPreferences("PrefsForWidget", Context.MODE_PRIVATE).getString("WidgetConfig", "{}");
        return new Gson().fromJson(json, ConfigModel.class);
    }
}
