/*
 * Binds a list of stations to reusable rows of the cell_station layout. setStations must be called
 * before the list asks for its count, items or views, because those methods read the stations
 * field directly. getView reuses or inflates a row, then fills in the name, type badges,
 * popularity lights and offline label in turn. The popularity and offline data are read from the
 * injected JsonDataCache each time a row is bound, not taken from the Station itself. The station
 * id serves as the item id, which is why hasStableIds reports true.
 */
package com.ixriro.scanner911.ui.stationlist.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.ixriro.scanner911.data.json.JsonDataCache;
import com.ixriro.scanner911.data.json.scanner.popularity.value.PopularityMap;
import com.ixriro.scanner911.model.Station;
import com.ixriro.scanner911free.R;

import java.util.List;

public class StationListAdapter implements ListAdapter {

	/**
	 * Read on every row bind, both for the offline id list and for the popularity map.
	 */
	JsonDataCache dataCache;

	/**
	 * Stays null until setStations runs, and isEmpty, getCount, getItem and getView would all
	 * throw before then.
	 */
	List<Station> stations;

	LayoutInflater cellInflater;

	/**
	 * The off and on lights are each loaded once in the constructor and set as the image of each
	 * light view that matches, on every row.
	 */
	Drawable popularityOff;
	Drawable popularityOn;

	@Inject
	public StationListAdapter(JsonDataCache dataCache, Context context) {
		this.dataCache = dataCache;

		cellInflater = LayoutInflater.from(context);

		Resources resources = context.getResources();
		popularityOff = resources.getDrawable(R.drawable.popularity_light_off);
		popularityOn = resources.getDrawable(R.drawable.popularity_light_on);
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes to that list
	 * show up on the next bind.
	 */
	public void setStations(List<Station> stations) {
		this.stations = stations;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int i) {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver dataSetObserver) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
	}

	@Override
	public boolean isEmpty() {
		return stations.isEmpty();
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
		// Two entries with the same station id would report the same item id.
		return stations.get(i).getStationId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// A recycled row is reused as is. It is inflated with attachToRoot false because the list
		// view adds the row to the parent itself.
		if (view == null) {
			view = cellInflater.inflate(R.layout.cell_station, parent, false);
		}

		Station station = stations.get(position);

		TextView nameTextView = (TextView) view.findViewById(R.id.SCName);
		nameTextView.setText(station.getName());

		setupTypes(view, station);
		setupPopularity(view, station);
		setupAvailability(view, station);

		return view;
	}

	private void setupAvailability(View view, Station station) {
		// Setup availability
		View offlineLabel = view.findViewById(R.id.SCOfflineLabel);

		// The station id is autoboxed to Long for contains. The label is set to GONE rather than
		// INVISIBLE in the other branch, so online rows take no space for it.
		List<Long> offlines = dataCache.getOfflines();
		if (offlines.contains(station.getStationId())) {
			offlineLabel.setVisibility(View.VISIBLE);
		} else {
			offlineLabel.setVisibility(View.GONE);
		}
	}

	private void setupPopularity(View view, Station station) {
		// Setup popularity

		ImageView popularity1 = (ImageView) view
				.findViewById(R.id.SCPopularity1);
		ImageView popularity2 = (ImageView) view
				.findViewById(R.id.SCPopularity2);
		ImageView popularity3 = (ImageView) view
				.findViewById(R.id.SCPopularity3);
		ImageView popularity4 = (ImageView) view
				.findViewById(R.id.SCPopularity4);
		ImageView popularity5 = (ImageView) view
				.findViewById(R.id.SCPopularity5);

		// Popularity is a count of lit lights, read from left to right. A missing entry (null) is
		// treated the same as 0 and leaves all five lights off.
		PopularityMap popularityMap = dataCache.getPopularity();
		Integer popularity = popularityMap.get(station.getStationId());

		if (popularity == null || popularity == 0) {
			popularity1.setImageDrawable(popularityOff);
			popularity2.setImageDrawable(popularityOff);
			popularity3.setImageDrawable(popularityOff);
			popularity4.setImageDrawable(popularityOff);
			popularity5.setImageDrawable(popularityOff);
		} else if (popularity == 1) {
			popularity1.setImageDrawable(popularityOn);
			popularity2.setImageDrawable(popularityOff);
			popularity3.setImageDrawable(popularityOff);
			popularity4.setImageDrawable(popularityOff);
			popularity5.setImageDrawable(popularityOff);
		} else if (popularity == 2) {
			popularity1.setImageDrawable(popularityOn);
			popularity2.setImageDrawable(popularityOn);
			popularity3.setImageDrawable(popularityOff);
			popularity4.setImageDrawable(popularityOff);
			popularity5.setImageDrawable(popularityOff);
		} else if (popularity == 3) {
			popularity1.setImageDrawable(popularityOn);
			popularity2.setImageDrawable(popularityOn);
			popularity3.setImageDrawable(popularityOn);
			popularity4.setImageDrawable(popularityOff);
			popularity5.setImageDrawable(popularityOff);
		} else if (popularity == 4) {
			popularity1.setImageDrawable(popularityOn);
			popularity2.setImageDrawable(popularityOn);
			popularity3.setImageDrawable(popularityOn);
			popularity4.setImageDrawable(popularityOn);
			popularity5.setImageDrawable(popularityOff);
		} else if (popularity == 5) {
			popularity1.setImageDrawable(popularityOn);
			popularity2.setImageDrawable(popularityOn);
			popularity3.setImageDrawable(popularityOn);
			popularity4.setImageDrawable(popularityOn);
			popularity5.setImageDrawable(popularityOn);
		}
	}

	private void setupTypes(View view, Station station) {
		// Setup types
		View fireView = view.findViewById(R.id.SCFire);
		View emsView = view.findViewById(R.id.SCEms);
		View policeView = view.findViewById(R.id.SCPolice);

		// Each badge is decided independently, so a station flagged as both fire and police shows
		// both badges.
		if (station.isTypeEms()) {
			emsView.setVisibility(View.VISIBLE);
		} else {
			emsView.setVisibility(View.GONE);
		}

		if (station.isTypeFire()) {
			fireView.setVisibility(View.VISIBLE);
		} else {
			fireView.setVisibility(View.GONE);
		}

		if (station.isTypePolice()) {
			policeView.setVisibility(View.VISIBLE);
		} else {
			policeView.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemViewType(int i) {
		// There is only one row layout, so every position reports type 0, which matches the type
		// count of 1 below.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

}
