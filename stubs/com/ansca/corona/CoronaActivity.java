// Stand-in for the Corona SDK's activity (host program of the Corona plug-in): its content is a
// full-screen overlay layout that plug-ins add their views to.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class CoronaActivity extends Activity {
	private FrameLayout overlayView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overlayView = new FrameLayout(this);
		setContentView(overlayView);
		CoronaEnvironment.coronaActivity = this;
	}

	public FrameLayout getOverlayView() {
		return overlayView;
	}
}
