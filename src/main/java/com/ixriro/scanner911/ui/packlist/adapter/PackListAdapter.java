/*
 * Supplies list rows for the configured station packs. Count and item lookups query
 * ConfigurationService each time instead of keeping a copy of the list. Each row inflates the pack
 * cell layout only when no recycled view is given, then sets just the pack name.
 */
package com.ixriro.scanner911.ui.packlist.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.ixriro.scanner911.data.preferences.ConfigurationService;
import com.ixriro.scanner911.model.Pack;
import com.ixriro.scanner911free.R;

/**
 * Renders pack cells
 */
public class PackListAdapter implements ListAdapter {
    @Inject
    public PackListAdapter(ConfigurationService configurationService, Context context) {
        this.configurationService = configurationService;
        this.cellInflater = LayoutInflater.from(context);
        this.assetManager = context.getResources().getAssets();
    }

    ConfigurationService configurationService;
    private LayoutInflater cellInflater;
    AssetManager assetManager;

    @Override
    public int getCount() {
        return configurationService.getStationPacks().size();
    }

    @Override
    public Object getItem(int index) {
        return configurationService.getStationPacks().get(index);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, which hasStableIds false tells the list not to rely on.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows skip inflation; the name is set on every call because a reused row
            // still holds an earlier pack's name.
            convertView = cellInflater.inflate(R.layout.cell_pack, parent, false);
        }

        // Index must be within getCount, since the lookup goes straight to the configured pack
        // list.
        Pack pack = (Pack)getItem(index);

        TextView packNameView = (TextView) convertView.findViewById(R.id.PCNameView);
        packNameView.setText(pack.getName());
        return convertView;
    }

    /**
     * Observers are not kept, so the adapter never notifies a list that the packs changed.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getItemViewType(int position) {
        // A single cell layout serves every row, matching the view type count of one.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Every pack row is enabled and can be selected.
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
