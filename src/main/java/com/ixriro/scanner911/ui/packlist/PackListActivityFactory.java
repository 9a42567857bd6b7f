/*
 * Builds an explicit intent that opens PackListActivity from any context.
 */
package com.ixriro.scanner911.ui.packlist;

import android.content.Context;
import android.content.Intent;

public class PackListActivityFactory
{
	public Intent create(Context parentContext)
	{
		return new Intent(parentContext, PackListActivity.class);
	}
}
