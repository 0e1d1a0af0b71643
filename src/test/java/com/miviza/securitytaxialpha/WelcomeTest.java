/*
 * Tests the welcome screen: the sponsor splash and its link, the move to the welcome slides and
 * version text, a stored user going straight to Home, and the wait of at least three seconds
 * without a network before the slides appear.
 */
package com.miviza.securitytaxialpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.miviza.securitytaxialpha.activity.HomeActivity;
import com.miviza.securitytaxialpha.activity.WelcomeActivity;

import org.junit.Test;

public class WelcomeTest extends AppTestCase {

	@Test
	public void sponsorSplashThenWelcomeSlides() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		assertTrue(welcome.findViewById(R.id.img_sponsor).isShown());

		click(welcome, R.id.img_sponsor);
		// Tapping the sponsor opens its page through an ACTION_VIEW intent.
		Intent browser = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://app-backend.example/patrocinador", browser.getDataString());

		click(welcome, R.id.img_close_sponsor);
		assertEquals(1, ((ViewFlipper) welcome.findViewById(R.id.flipper_welcome)).getDisplayedChild());
		assertEquals("Versión 1.0", text(welcome, R.id.text_view_version));

		// After back, a fresh launch shows the sponsor with its image again.
		welcome.onBackPressed();
		WelcomeActivity again = launch(WelcomeActivity.class);
		ImageView sponsor = (ImageView) again.findViewById(R.id.img_sponsor);
		assertTrue(sponsor.isShown());
		assertNotNull(sponsor.getDrawable());
	}

	@Test
	public void storedUserGoesHome() {
		signedIn("ana.gomez@example.com", "Ana");
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		click(welcome, R.id.img_close_sponsor);
		assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkWaitsThreeSecondsThenSlides() {
		// The default network is marked inactive, so the flipper stays on page 0 until the wait
		// runs out.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		long start = System.currentTimeMillis();
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		ViewFlipper flipper = (ViewFlipper) welcome.findViewById(R.id.flipper_welcome);
		assertEquals(0, flipper.getDisplayedChild());

		waitFor("the welcome slides", () -> flipper.getDisplayedChild() == 1);
		// Elapsed real time shows that the wait was not skipped; waitFor polls, so 3000 ms is a
		// lower bound only.
		assertTrue(System.currentTimeMillis() - start >= 3000);
		settle();
		assertNotNull(welcome.findViewById(R.id.layout_welcome_contents).getAnimation());
		assertEquals("Versión 1.0", text(welcome, R.id.text_view_version));
		click(welcome, R.id.button_go_facebook_register);
		// Without data, the Facebook sign-up button only shows the no-connection toast.
		assertEquals(welcome.getString(R.string.error_no_data_connection), toast());
	}
}
