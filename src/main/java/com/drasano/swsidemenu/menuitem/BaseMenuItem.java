/*
 * A menu row made from a layout holding a title and an icon; subclasses reuse inflate with their
 * own layouts.
 */
package com.drasano.swsidemenu.menuitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasano.emojipophk.R;

/**
 * A row with an icon and a title.
 */
public class BaseMenuItem extends MenuItem {

	protected String title;
	protected int iconRes;

	public BaseMenuItem(Context context, String title, int iconRes) {
		super(context);
		this.title = title;
		this.iconRes = iconRes;
	}

	@Override
	protected View createView(ViewGroup parent) {
		return inflate(R.layout.sw_menu_item, parent);
	}

	/**
	 * Any layout passed here must contain a TextView textLabel and an ImageView imageView, which
	 * receive the title and the icon.
	 */
	protected View inflate(int layout, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(layout, parent, false);
		((TextView) v.findViewById(R.id.textLabel)).setText(title);
		((ImageView) v.findViewById(R.id.imageView)).setImageResource(iconRes);
		return v;
	}
}
