/*
 * Builds the Intent that opens RegionListActivity and stores the product id under
 * PRODUCT_INTENT_KEY, the key that activity reads in onCreate; a null id is passed through as is.
 */
package com.ixriro.scanner911.ui.regionlist;

import android.content.Context;
import android.content.Intent;

public class RegionListActivityIntentFactory  {

    public Intent create(Context context, String productId) {
        Intent intent = new Intent(context, RegionListActivity.class);
        intent.putExtra(RegionListActivity.PRODUCT_INTENT_KEY, productId);
        return intent;
    }
}
