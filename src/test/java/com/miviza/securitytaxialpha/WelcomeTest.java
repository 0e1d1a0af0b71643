package com.miviza.securitytaxialpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
		Intent browser = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://app-backend.example/patrocinador", browser.getDataString());

		click(welcome, R.id.img_close_sponsor);
		assertEquals(1, ((ViewFlipper) welcome.findViewById(R.id.flipper_welcome)).getDisplayedChild());
		assertEquals("Versión 1.0", text(welcome, R.id.text_view_version));
	}

	@Test
	public void storedUserGoesHome() {
		signedIn("ana.gomez@example.com", "Ana");
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		click(welcome, R.id.img_close_sponsor);
		assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
