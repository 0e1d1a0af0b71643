package com.miviza.securitytaxialpha.activity;

import android.widget.HorizontalScrollView;
import android.widget.TextView;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.google.android.maps.MapActivity;

public class MyRouteMapActivity extends MapActivity implements
		ShowcaseView.OnShowcaseEventListener {

	/**
	 * Sets the public-state label's text color and its scroll strip's background together, so the
	 * two always match one GeneralValues color; any value other than yellow or purple leaves both
	 * unchanged.
	 */
	private void changePublicColor(GeneralValues color) {

		// The anonymous Runnable can only capture a final local, hence the copy of the parameter.
		final GeneralValues colorFinal = color;

		// View changes are posted to the UI thread, so callers on other threads can use this
		// method.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				switch (colorFinal) {
				case PUBLIC_COLOR_YELLOW:
					((TextView) findViewById(R.id.text_view_public_state))
							.setTextColor(getResources()
									.getColor(R.color.yellow));

					((HorizontalScrollView) findViewById(R.id.scroll_public_state))
							.setBackgroundResource(R.drawable.monitoreo_z_66);

					break;
				case PUBLIC_COLOR_PURPLE:
					((TextView) findViewById(R.id.text_view_public_state))
							.setTextColor(getResources().getColor(
									R.color.purple_over_black));

					((HorizontalScrollView) findViewById(R.id.scroll_public_state))
							.setBackgroundResource(R.drawable.ruta_28);

					break;
				default:
					break;
				}
			}
		});
	}
}
