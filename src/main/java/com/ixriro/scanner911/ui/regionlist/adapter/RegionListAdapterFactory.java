/*
 * Wraps the RegionListAdapter constructor in an instance method, so callers get adapters through a
 * factory object.
 */
package com.ixriro.scanner911.ui.regionlist.adapter;

import android.content.Context;

import com.ixriro.scanner911.model.Country;

import java.util.List;

public class RegionListAdapterFactory {
    public RegionListAdapter create(List<Country> countries, Context context) {
        return new RegionListAdapter(countries, context);
    }
}
