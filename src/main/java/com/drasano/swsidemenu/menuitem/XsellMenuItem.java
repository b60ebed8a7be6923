package com.drasano.swsidemenu.menuitem;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drasano.emojipophk.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

/**
 * A cross-sell app from the game's server: its name, its icon (fetched from the icon link,
 * the launcher icon until then or when it has none) and a link that opens the app's page.
 */
public class XsellMenuItem extends UrlMenuItem {

	private String iconUrl;

	public XsellMenuItem(Context context, String name, String iconUrl, String link) {
		// The launcher icon is the placeholder. It stays when the icon link is empty or the
		// download never succeeds.
		super(context, name, R.drawable.ic_launcher, link);
		this.iconUrl = iconUrl;
	}

	@Override
	protected View createView(ViewGroup parent) {
		View v = inflate(R.layout.sw_menu_item_xs, parent);
		final ImageView icon = (ImageView) v.findViewById(R.id.imageView);
		// An empty icon link means no download.
		if (iconUrl.length() > 0) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(iconUrl, new BinaryHttpResponseHandler() {
				@Override
				public void onSuccess(byte[] data) {
					// Runs when the download finishes, possibly after the row is on screen. The
					// captured ImageView is updated in place.
					icon.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
				}
			});
		}
		return v;
	}
}
