package com.drasano.swsidemenu.menuitem;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

/**
 * One row of the side menu. The row's view is made once, so a refresh of the menu keeps its
 * state (a toggle stays where the user left it).
 */
public abstract class MenuItem {

	protected Context context;
	protected OnClickListener onClickListener;
	private View view;

	public MenuItem(Context context) {
		this.context = context;
	}

	public void setOnClickListener(OnClickListener listener) {
		this.onClickListener = listener;
		// A listener set after the view exists goes on straight away. Before that, getView applies
		// it when the view is made.
		if (view != null) {
			view.setOnClickListener(listener);
		}
	}

	public View getView(ViewGroup parent) {
		// createView runs only once per item, so parent matters only on the first call.
		if (view == null) {
			view = createView(parent);
			view.setOnClickListener(onClickListener);
		}
		return view;
	}

	protected abstract View createView(ViewGroup parent);
}
