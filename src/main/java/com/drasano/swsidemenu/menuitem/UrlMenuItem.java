/*
 * A titled row whose click starts an ACTION_VIEW intent for its url through the stored context.
 */
package com.drasano.swsidemenu.menuitem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * A row that opens its link in the browser.
 */
public class UrlMenuItem extends BaseMenuItem {

	protected String url;

	public UrlMenuItem(Context context, String title, int iconRes, String url) {
		super(context, title, iconRes);
		this.url = url;
		// Set before any view exists; MenuItem attaches it when the view is first built.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads url at click time, so a later change to the field takes effect.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlMenuItem.this.url));
				UrlMenuItem.this.context.startActivity(i);
				Log.i("UrlMenuItem", "Clicked " + UrlMenuItem.this.url);
			}
		});
	}
}
