/*
 * Builds a hidden menu panel inside the activity's content frame and shows or hides it when a
 * trigger view is clicked. Its list is filled from MenuItem rows, including rows for a cross-sell
 * app list fetched over HTTP. Rows added with addItem appear only after refresh rebuilds the list.
 */
package com.drasano.swsidemenu;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.drasano.emojipophk.R;
import com.drasano.swsidemenu.menuitem.MenuItem;
import com.drasano.swsidemenu.menuitem.XsellMenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A menu that slides in over the left side of the activity's content when its trigger is
 * pressed, and hides again on the next press.
 */
public class SideMenu {

	private Activity activity;
	private View menuView;
	private LinearLayout menuList;
	private List<MenuItem> items = new ArrayList<MenuItem>();

	public SideMenu(Activity activity) {
		this.activity = activity;
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Inflated with attachToRoot false so the content frame supplies the layout params; it is
		// then attached explicitly below.
		menuView = LayoutInflater.from(activity).inflate(R.layout.slidingmenumain, content, false);
		menuList = (LinearLayout) menuView.findViewById(R.id.menuListView);
		// Stays hidden until the first toggle.
		menuView.setVisibility(View.GONE);
		content.addView(menuView);
	}

	public void setTrigger(View trigger) {
		trigger.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	private void toggle() {
		// Hiding is immediate; only showing plays the slide-in animation.
		if (menuView.getVisibility() == View.VISIBLE) {
			menuView.setVisibility(View.GONE);
		} else {
			menuView.setVisibility(View.VISIBLE);
			menuView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.sw_menu_slide_in));
		}
	}

	public void addItem(MenuItem item) {
		items.add(item);
	}

	/**
	 * Fetches the game's cross-sell app list ([{"name","icon","link"}, ...]) and adds each app
	 * as a row that opens its link.
	 */
	public void loadXsellApps(String url) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					// A missing name, icon or link throws and ends the loop. Rows added before the
					// bad entry stay in items, but refresh is skipped, so none of them appear yet.
					JSONArray apps = new JSONArray(response);
					for (int i = 0; i < apps.length(); i++) {
						JSONObject app = apps.getJSONObject(i);
						addItem(new XsellMenuItem(activity, app.getString("name"),
								app.getString("icon"), app.getString("link")));
					}
					refresh();
				} catch (JSONException e) {
					Log.e("SideMenu", "Bad app list: " + e.getMessage());
				}
			}
		});
	}

	public void refresh() {
		// Cleared first because each MenuItem returns the same cached view, and Android refuses to
		// add a view that already has a parent.
		menuList.removeAllViews();
		for (MenuItem item : items) {
			menuList.addView(item.getView(menuList));
		}
	}
}
