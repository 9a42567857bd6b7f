/*
 * Adapter for a list of station names, one cell per station. setStations must be called before the
 * list asks for its count, because the count is taken from that list. The row ids are the
 * stations' own ids, and views are reused when the list offers one back.
 */
package com.ixriro.scanner911.ui.prostationlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.ixriro.scanner911.model.Station;
import com.ixriro.scanner911free.R;

import java.util.List;

/**
 * Lists the names of the stations that only the pro app plays.
 */
public class ProStationListAdapter extends BaseAdapter {

    List<Station> stations;
    LayoutInflater cellInflater;

    @Inject
    public ProStationListAdapter(Context context) {
        cellInflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept as passed in, so the caller should notify the list view after changing it.
     */
    public void setStations(List<Station> stations) {
        this.stations = stations;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int i) {
        return stations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The station id serves as the row id, so ids stay the same when the order changes.
        return stations.get(i).getStationId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled cell already has this layout, so only its name text is replaced.
        if (view == null) {
            view = cellInflater.inflate(R.layout.cell_prostation, viewGroup, false);
        }
        TextView nameView = (TextView) view.findViewById(R.id.SCName);
        nameView.setText(stations.get(i).getName());
        return view;
    }
}
