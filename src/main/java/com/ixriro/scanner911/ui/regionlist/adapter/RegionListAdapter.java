/*
 * Turns a list of countries, each holding regions, into one flat list of rows. Row positions run
 * through the first country's regions, then the next country's, and so on. The total row count is
 * added up once in the constructor, while getItem walks the live country lists on every call.
 * Observer registration keeps nothing, so no change notices are sent. Each row shows the region's
 * long name and a scanner count, plus a pro-only count in the free build and a flag image loaded
 * from assets by the region's short name.
 */
package com.ixriro.scanner911.ui.regionlist.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixriro.scanner911.data.preferences.ConfigurationService;
import com.ixriro.scanner911.model.Country;
import com.ixriro.scanner911.model.Region;
import com.ixriro.scanner911free.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class RegionListAdapter implements ListAdapter {

    List<Country> countries;
    AssetManager assetManager;
    private LayoutInflater cellInflater;
    /**
     * Sum of the region counts over all countries, set in the constructor; valid positions for
     * getItem run from 0 to this value minus one.
     */
    int regionCount;

    public RegionListAdapter(List<Country> initCountries, Context context) {
        super();

        cellInflater = LayoutInflater.from(context);
        assetManager = context.getResources().getAssets();

        countries = initCountries;
        regionCount = 0;
        for (Country country:countries) {
            regionCount += country.getRegions().size();
        }
    }


    @Override
    public int getCount() {
        return regionCount;
    }

    @Override
    public Object getItem(int i) {
        // Tracks the flat index of the current country's first region. For example, with countries
        // of 3 and 2 regions and i = 4, the first check is 0 + 3 > 4, which is false, so
        // regionIndex becomes 3. The second check is 3 + 2 > 4, which is true, so it returns that
        // country's region at index 4 - 3 = 1. Positions past the total fall through and return
        // null.
        int regionIndex = 0;
        for (Country country:countries) {
            int regionsForCountry = country.getRegions().size();
            if (regionIndex + regionsForCountry > i) {
                return country.getRegions().get(i - regionIndex);
            } else {
                regionIndex += regionsForCountry;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // With a single view type, any recycled view passed in was inflated from cell_region, so
        // it can be reused without checks.
        if (view == null) {
            view = cellInflater.inflate(R.layout.cell_region, viewGroup, false);
        }

        // get the region for the cell
        Region region = (Region) getItem(i);

        // get the views for the cell
        TextView nameView = (TextView) view.findViewById(R.id.RCNameView);
        TextView stationCountView = (TextView) view.findViewById(R.id.RCStationCountView);
        ImageView flagView = (ImageView) view.findViewById(R.id.RCFlagView);

        // set the text of the cell
        nameView.setText(region.getLongName());

        String stationCountText;

        Integer stationCount = region.getStationCount();
        // A count of 1 gives "1 scanner"; 0 or more than 1 gives, for example, "0 scanners" or "5
        // scanners".
        if (stationCount == 1) {
            stationCountText = stationCount + " scanner";
        } else {
            stationCountText = stationCount + " scanners";
        }

        // add extra station info for free version
        Integer proStations = region.getProCount();
        // For example, 5 stations with 3 pro-only stations gives "5 scanners (3 more in Pro)"; a
        // pro count of 0 appends nothing.
        if (ConfigurationService.FREE_VERSION) {
            if (proStations > 0) {
                stationCountText += " (" + proStations + " more in Pro)";
            }
        }

        stationCountView.setText(stationCountText);

        // set the cell image
        try {
            // Lowercasing with Locale.US keeps the asset name the same whatever the device locale,
            // so a short name "TX" always maps to "flags/tx.png".
            InputStream ims = assetManager.open("flags/" + region.getShortName().toLowerCase(Locale.US) + ".png");
            Bitmap flagBmp = BitmapFactory.decodeStream(ims);
            ims.close();
            flagView.setImageBitmap(flagBmp);
            // Set to visible on each success, because a recycled row may have been hidden by an
            // earlier row that had no flag.
            flagView.setVisibility(View.VISIBLE);
        }
        // no flag = hide the image view
        catch(IOException ex) {
            // INVISIBLE rather than GONE keeps the image's space, so the text lines up with rows
            // that show a flag.
            flagView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Tests the number of countries, not regions, so countries that all have zero regions
        // report non-empty while getCount is 0.
        return countries.size() <= 0;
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
        // empty
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        // empty
    }
}
