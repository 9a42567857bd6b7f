/*
 * Builds the explicit Intent that starts VersionUpdateLoaderService, carrying the product and
 * timestamp under the "product" and "timestamp" keys that onHandleIntent reads.
 */
package com.ixriro.scanner911.data.sql.service.factory;

import android.content.Context;
import android.content.Intent;

import com.ixriro.scanner911.data.sql.service.VersionUpdateLoaderService;

public class VersionUpdateIntentServiceIntentFactory {

    public Intent create(String product, Long timestamp, Context context){
        Intent intent = new Intent(context, VersionUpdateLoaderService.class);
        intent.putExtra("product", product);
        intent.putExtra("timestamp", timestamp);
        return intent;
    }

}
