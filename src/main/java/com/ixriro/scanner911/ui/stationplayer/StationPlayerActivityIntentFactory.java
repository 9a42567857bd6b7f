/*
 * Builds the Intent that opens StationPlayerActivity for a station, storing it under
 * INTENT_EXTRA_STATION, where onCreate reads it back.
 */
package com.ixriro.scanner911.ui.stationplayer;

import android.content.Context;
import android.content.Intent;

import com.ixriro.scanner911.model.Station;

public class StationPlayerActivityIntentFactory {

    public Intent createIntent(Station station, Context context) {
        Intent intent = new Intent(context, StationPlayerActivity.class);
        intent.putExtra(StationPlayerActivity.INTENT_EXTRA_STATION, station);
        return intent;
    }
}
