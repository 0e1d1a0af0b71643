/*
 * Checks the home screen of a signed-in user: the greeting, the push registration, the three-step
 * tutorial, the invite and social links, the side menu's pages and sign-out, and the badge of
 * pending monitoring requests. Preferences written by signedIn play the part of an earlier login.
 * The server replacement records the posted forms and holds the requests that the badge counts.
 */
package com.miviza.securitytaxialpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.miviza.securitytaxialpha.activity.HomeActivity;
import com.miviza.securitytaxialpha.activity.WelcomeActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import replacement.BackendReplacement;

public class HomeTest extends AppTestCase {

	/**
	 * The user keys that signing out blanks; every other preference must survive sign-out
	 * unchanged.
	 */
	private static final GeneralValues[] USER_KEYS = { GeneralValues.USER_TOKEN, GeneralValues.USER_EMAIL, GeneralValues.USER_ID_APP,
			GeneralValues.USER_FIRST_NAME, GeneralValues.USER_SECOND_NAME, GeneralValues.USER_GENDER, GeneralValues.USER_MOBILE_NUMBER,
			GeneralValues.USER_ID_FACEBOOK };

	@Test
	public void homeFromWelcome() {
		signedIn("ana.gomez@example.com", "Ana");
		// A push id not yet saved on the server makes home register it, and a true tutorial flag
		// makes the tutorial show.
		prefs().edit().putString(GeneralValues.GOOGLE_GCM_RECEIVE_ID.toString(), "push-ana")
				.putBoolean(GeneralValues.GOOGLE_GCM_SAVED_IN_SERVER.toString(), false)
				.putBoolean(GeneralValues.SHOWCASE_START_HOME.getString(), true).commit();
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		click(welcome, R.id.img_close_sponsor);
		HomeActivity home = (HomeActivity) follow(welcome);

		assertEquals("Ana", text(home, R.id.text_view_home_name));
		assertEquals("push-ana", BackendReplacement.received("/push/android/registro").get(0).get("android_push_registro[token_android]"));
		assertTrue(prefs().getBoolean(GeneralValues.GOOGLE_GCM_SAVED_IN_SERVER.toString(), false));

		// The tutorial takes three taps, and its flag stays true until the last one, so the flag
		// is checked before each tap.
		for (int step = 0; step < 3; step++) {
			assertTrue(prefs().getBoolean(GeneralValues.SHOWCASE_START_HOME.getString(), false));
			// Finds the ShowcaseView anywhere under the content view, then its first button, which
			// advances the tutorial.
			click(find(find(home.findViewById(android.R.id.content), ShowcaseView.class), Button.class));
		}
		assertEquals(null, find(home.findViewById(android.R.id.content), ShowcaseView.class));
		assertFalse(prefs().getBoolean(GeneralValues.SHOWCASE_START_HOME.getString(), true));

		// The wheel opens a chooser wrapping a mail intent with the invite subject and text.
		click(home, R.id.img_wheel);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals(home.getString(R.string.text_title_invite_mail), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(home.getString(R.string.text_content_invite_mail), mail.getStringExtra(Intent.EXTRA_TEXT));
		click(home, R.id.button_facebook_home);
		assertEquals(home.getString(R.string.text_facebook_url), shadowOf(home).getNextStartedActivity().getDataString());
		click(home, R.id.button_twitter_home);
		assertEquals(home.getString(R.string.text_twitter_url), shadowOf(home).getNextStartedActivity().getDataString());

		ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.flipper_home);
		// Menu item 2 flips home to child 1; back then returns to child 0 instead of leaving the
		// activity.
		rearView(home, R.id.text_view_2);
		assertEquals(1, flipper.getDisplayedChild());
		home.onBackPressed();
		settle();
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(home.isFinishing());

		// Routes every connection through an HTTP proxy on port 1 of this host, so the terms
		// download started by menu item 3 cannot reach the server and leaves the text empty; the
		// finally block restores the default even if the click throws.
		ProxySelector system = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			rearView(home, R.id.text_view_3);
		} finally {
			ProxySelector.setDefault(system);
		}
		assertEquals("", text(home, R.id.text_scroll_terms));
		// With the system proxy back, retry loads the terms and removes the loading component.
		click(home, R.id.button_retry_terms);
		assertTrue(text(home, R.id.text_scroll_terms).startsWith("Términos y condiciones de uso"));
		assertEquals(null, home.findViewById(R.id.layout_component_get_terms));
		home.onBackPressed();
		settle();
		assertEquals(null, home.findViewById(R.id.relative_layout_dialog_terms));

		// Expected preferences after sign-out: the current map with only the user keys set to
		// empty strings.
		Map<String, Object> signedOut = new HashMap<String, Object>(prefs().getAll());
		for (GeneralValues key : USER_KEYS) {
			signedOut.put(key.getString(), "");
		}
		rearView(home, R.id.text_view_1);
		assertTrue(home.isFinishing());
		assertEquals(signedOut, prefs().getAll());
	}

	@Test
	public void badgeFollowsPendingRequests() {
		signedIn("ana.gomez@example.com", "Ana");
		int routes = 0;
		// Tests 0, 9 and 10 pending requests. The requests accumulate: routes carries over between
		// rounds, so each round adds only the difference. The badge is invisible at 0, shows 9 as
		// "9" and shows 10 as "+9".
		for (int count : new int[] { 0, 9, 10 }) {
			for (; routes < count; routes++) {
				BackendReplacement.addRequest(BackendReplacement.newRoute("carlos.ruiz@example.com", "ABC123"), "ana.gomez@example.com");
			}
			HomeActivity home = launch(HomeActivity.class);
			assertEquals(count == 0 ? View.INVISIBLE : View.VISIBLE, home.findViewById(R.id.layout_indicator).getVisibility());
			if (count > 0) {
				assertEquals(count == 9 ? "9" : "+9", text(home, R.id.text_indicator));
			}
			home.finish();
		}
	}

	private void rearView(Activity home, int item) {
		click(home, R.id.img_rear_view_closed);
		click(home.findViewById(R.id.relative_layout_slider).findViewById(item));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
