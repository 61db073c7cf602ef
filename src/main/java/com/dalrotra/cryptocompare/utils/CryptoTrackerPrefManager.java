/*
 * Single access point to the "CryptoTrackerPref" shared preferences. It offers typed getters and
 * setters, ad counters, and a coin list stored as Gson JSON. One instance is kept statically and
 * bound to the application context. Writes use apply, so the in-memory value changes at once and
 * the disk write happens later.
 */
package com.dalrotra.cryptocompare.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrotra.cryptocompare.view.responseBean.CoinListResModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CryptoTrackerPrefManager {
    private static CryptoTrackerPrefManager instance;
    private final Context context;
    private final SharedPreferences prefs;

    private CryptoTrackerPrefManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("CryptoTrackerPref", Context.MODE_PRIVATE);
    }

    /**
     * Any context is reduced to the application context, so a passed activity is never held. The
     * instance is rebuilt only when that context differs, and synchronized keeps simultaneous
     * first calls from creating two instances.
     */
    public static synchronized CryptoTrackerPrefManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new CryptoTrackerPrefManager(app);
        }
        return instance;
    }

    public String getStringPref(String key) {
        // Missing keys read as defaults: "" here, 0 for ints and counters, false for booleans.
        return prefs.getString(key, "");
    }

    public void saveStringPref(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getIntPref(String key) {
        return prefs.getInt(key, 0);
    }

    public void saveIntPref(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBooleanPreference(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setBooleanPreference(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Stored as a plain int under the caller's key, the same way getIntPref reads it; for example
     * "appOpenAdCount", which reads 0 until first set.
     */
    public int getFullScreenAdsCount(String key) {
        return prefs.getInt(key, 0);
    }

    public void setFullScreenAdsCount(int count, String key) {
        prefs.edit().putInt(key, count).apply();
    }

    public void clearFullScreenAdsCount(String key) {
        // Writes 0 instead of removing the key; reading it back gives 0 either way.
        setFullScreenAdsCount(0, key);
    }

    public ArrayList<CoinListResModel.CoinDataModel> getFavUpcomingList(String key) {
        String json = prefs.getString(key, null);
        // An absent key returns null rather than an empty list, so callers must check. A stored
        // "[]" gives an empty list.
        if (json == null) return null;
        return new Gson().fromJson(json, new TypeToken<ArrayList<CoinListResModel.CoinDataModel>>() {}.getType());
    }

    public void saveFavUpcomingList(String key, List<CoinListResModel.CoinDataModel> list) {
        // The whole list is serialized again and replaces the previous value.
        prefs.edit().putString(key, new Gson().toJson(list)).apply();
    }
}
