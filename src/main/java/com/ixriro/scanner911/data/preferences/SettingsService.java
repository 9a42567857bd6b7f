/*
 * Stores user choices in a private SharedPreferences file named "settings". Recents and favourites
 * are id lists that are read, changed and written back whole on each call, and each write is
 * committed at once. Update timestamps are stored per pack, under one key for each pack
 * identifier.
 */
package com.ixriro.scanner911.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;

/**
 * User settings kept in SharedPreferences: recents, favourites and the update timestamp of each
 * pack. Id lists are stored as comma-separated text in their display order.
 */
@Singleton
public class SettingsService {

    /**
     * These key names are what is saved on the device, so renaming them loses the stored values.
     */
    private static final String RECENTS = "recents";
    private static final String FAVORITES = "favorites";
    /**
     * Followed by the pack id, for example "updateTimestamp.music".
     */
    private static final String UPDATE_TIMESTAMP_PREFIX = "updateTimestamp.";

    SharedPreferences preferences;

    @Inject
    public SettingsService(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The station moves to the front, so the list is newest first without repeats.
     */
    public void addRecent(Long stationId) {
        ArrayList<Long> recents = getRecents();
        // Since stationId is a Long, this removes by value rather than by index; for example,
        // recents 5,3,7 after addRecent(7) become 7,5,3.
        recents.remove(stationId);
        recents.add(0, stationId);
        putIds(RECENTS, recents);
    }

    public ArrayList<Long> getRecents() {
        return getIds(RECENTS);
    }

    public void addFavorite(Long stationId) {
        ArrayList<Long> favorites = getFavorites();
        // New favourites are appended at the end, and a repeat changes nothing.
        if (!favorites.contains(stationId)) {
            favorites.add(stationId);
            putIds(FAVORITES, favorites);
        }
    }

    public void removeFavorite(Long stationId) {
        ArrayList<Long> favorites = getFavorites();
        // Writes the list back even when the id was not in it.
        favorites.remove(stationId);
        putIds(FAVORITES, favorites);
    }

    public boolean isFavorite(Long stationId) {
        return getFavorites().contains(stationId);
    }

    public ArrayList<Long> getFavorites() {
        return getIds(FAVORITES);
    }

    /**
     * 0 until the pack's first update has been stored.
     */
    public long getUpdateTimestamp(String packId) {
        return preferences.getLong(UPDATE_TIMESTAMP_PREFIX + packId, 0L);
    }

    public void setUpdateTimestamp(String packId, long timestamp) {
        // commit writes synchronously and returns only after the value is stored.
        preferences.edit().putLong(UPDATE_TIMESTAMP_PREFIX + packId, timestamp).commit();
    }

    private ArrayList<Long> getIds(String key) {
        ArrayList<Long> ids = new ArrayList<Long>();
        // An absent key splits into one empty string, which is skipped, so the result is an empty
        // list.
        for (String id : preferences.getString(key, "").split(",")) {
            if (id.length() > 0) {
                ids.add(Long.valueOf(id));
            }
        }
        return ids;
    }

    private void putIds(String key, ArrayList<Long> ids) {
        // The ids are joined with commas in list order, for example "7,5,3".
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(id);
        }
        preferences.edit().putString(key, sb.toString()).commit();
    }
}
