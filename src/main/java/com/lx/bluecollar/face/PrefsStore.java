/*
 * Stores and reads string values in one private SharedPreferences file, opened fresh on each call
 * from the context given at construction.
 */
package com.lx.bluecollar.face;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore
{
    private static String pushPrefName = "PushSharePreference";
    private Context context = null;
    private String sharedPrefName = "YueSuoPing";

    public PrefsStore(Context ctx)
    {
        this.context = ctx;
    }

    public void putString(String key, String value)
    {
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, and its success result is ignored.
        SharedPreferences sharePre = this.context.getSharedPreferences(sharedPrefName, 0);
        SharedPreferences.Editor editor = sharePre.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String pKey)
    {
        SharedPreferences sp = this.context.getSharedPreferences(sharedPrefName, 0);
        // Returns null when the key was never stored.
        return sp.getString(pKey, null);
    }
}
