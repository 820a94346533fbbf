/*
 * Reads and writes int settings in the app's default SharedPreferences through one lazily created
 * instance. That instance keeps one Editor and commits after every put, so each write is saved
 * before putInt returns. getInt gives 0 for a missing key.
 */
package wind.pbcopinion.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import wind.pbcopinion.base.BaseApplication;

/**
 * 简便读写SharedPreference的类
 */
@SuppressLint("CommitPrefEdits")
public final class SettingsStore {
    private Context context = null;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private static SettingsStore instance = null;
    
    /**
     * BaseApplication.appContext must already be set when getInstance is first called.
     */
    private SettingsStore(){
        prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext);
        editor = prefs.edit();
    }
    
    public static SettingsStore getInstance(){
        if(instance == null)
            instance = new SettingsStore();
        return instance;
    }
    
    public final void putInt(String key, int value){
        editor.putInt(key, value);
        editor.commit();
    }
    
    public final int getInt(String key) {
        return prefs.getInt(key, 0);
    }

}
