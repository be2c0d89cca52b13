/*
 * Process-wide singleton over one private preferences file, with a single shared Editor that every
 * save and remove commits synchronously. Only the first getInstance call uses its Context; later
 * calls ignore the argument. Missing ints and longs read as 0 and missing strings as null, so
 * contains is the only way to tell a stored 0 or null from an absent key.
 */
package com.brariria.imjczvat.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUnit {
    private static SharedPreferencesUnit sharedPreferencesUnit;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public static SharedPreferencesUnit getInstance(Context context){
        if(sharedPreferencesUnit == null){
            sharedPreferencesUnit = new SharedPreferencesUnit(context);
        }
        return sharedPreferencesUnit;
    }

    private SharedPreferencesUnit(Context context){
        // Keeps the application context and not the caller's, so holding this singleton does not
        // retain an Activity.
        sharedPreferences = context.getApplicationContext()
                .getSharedPreferences("SharedPreferencesUnit", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    public int loadInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public long loadLong(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    public String loadString(String key) {
        return sharedPreferences.getString(key, null);
    }

    public void remove(String key) {
        // Skips the commit when the key is absent, avoiding a needless disk write.
        if(sharedPreferences.contains(key)){
            editor.remove(key);
            // commit writes to disk on the calling thread, and its boolean result is discarded
            // here and in the save methods.
            editor.commit();
        }
    }

    public void removeAll(){
        editor.clear();
        editor.commit();
    }

    public void saveInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void saveLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void saveString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    // 用户账号密码
    public static final String USER_NAME = "userName";
    public static final String USER_PASS = "userPass";
}
