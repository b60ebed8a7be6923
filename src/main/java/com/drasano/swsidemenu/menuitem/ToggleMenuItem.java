/*
 * A titled row with a CompoundButton whose initial state and change listener are given at
 * construction.
 */
package com.drasano.swsidemenu.menuitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.drasano.emojipophk.R;

/**
 * A row with an on/off switch; the listener hears each change the user makes.
 */
public class ToggleMenuItem extends BaseMenuItem {

	/**
	 * Holds only the starting state: the row's view is built once, and the user's later changes
	 * live in the button, not here.
	 */
	private boolean checked;
	private OnCheckedChangeListener listener;

	public ToggleMenuItem(Context context, String title, int iconRes, boolean checked,
			OnCheckedChangeListener listener) {
		super(context, title, iconRes);
		this.checked = checked;
		this.listener = listener;
	}

	@Override
	protected View createView(ViewGroup parent) {
		View v = inflate(R.layout.sw_menu_item_toggle, parent);
		CompoundButton toggle = (CompoundButton) v.findViewById(R.id.toggleButton);
		// The state is set before the listener is attached, so setting the initial state doesn't
		// report a change.
		toggle.setChecked(checked);
		toggle.setOnCheckedChangeListener(listener);
		return v;
	}
}
