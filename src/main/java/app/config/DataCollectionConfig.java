/*
 * Decides once, at construction, whether data collection is on by default for a named instance. A
 * value saved in SharedPreferences wins. Otherwise the app's manifest metadata is read. Any
 * missing step or lookup failure falls back to true.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import androidx.core.content.ContextCompat;

import compat.ConstantsHolder;

/**
 * Configuração padrão de coleta de dados do Firebase.
 */
public final class DataCollectionConfig {

    /**
     * Se verdadeiro, a coleta de dados está ativada por padrão. O valor vem das preferências
     * salvas ou, na falta delas, dos metadados do aplicativo.
     */
    public final boolean dataCollectionEnabled;

    public DataCollectionConfig(Context context, String name) {
        Object lock = ConstantsHolder.lock;
        // Uses device-protected storage, so the preference file can be read before the user
        // unlocks the device.
        Context applicationContext = ContextCompat.createDeviceProtectedStorageContext(context);
        // The file name ends with the instance name, so each name keeps its own setting.
        SharedPreferences preferences = applicationContext.getSharedPreferences(
                "com.google.firebase.common.prefs:" + name, Context.MODE_PRIVATE);
        if (preferences.contains("firebase_data_collection_default_enabled")) {
            // The default of true is never used here, because contains just confirmed that the key
            // exists.
            dataCollectionEnabled = preferences.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            boolean value;
            try {
                PackageManager packageManager = applicationContext.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null) {
                        BaseBundle metaData = applicationInfo.metaData;
                        // Checking containsKey first matters, since getBoolean on a missing key
                        // returns false rather than the enabled default.
                        if (metaData != null && metaData.containsKey("firebase_data_collection_default_enabled")) {
                            value = applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                        } else {
                            value = true;
                        }
                    } else {
                        value = true;
                    }
                } else {
                    value = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                value = true;
            }
            dataCollectionEnabled = value;
        }
    }
}
