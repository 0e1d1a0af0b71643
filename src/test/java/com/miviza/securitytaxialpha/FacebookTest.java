/*
 * Drives the Facebook sign-in paths end to end. From the welcome screen, the returned profile
 * prefills sign-up, and finishing the form registers the account. From the login screen, an
 * unknown account is sent to sign-up and a registered one goes home. Each path taps a Facebook
 * button, runs FacebookActivity by hand for its result and feeds that result back to the caller,
 * because Robolectric starts no activity by itself. The server replacement records every form the
 * app posts, so the tests read the sent fields back from it.
 */
package com.miviza.securitytaxialpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ViewFlipper;

import com.miviza.securitytaxialpha.activity.FacebookActivity;
import com.miviza.securitytaxialpha.activity.HomeActivity;
import com.miviza.securitytaxialpha.activity.LoginActivity;
import com.miviza.securitytaxialpha.activity.SignUpActivity;
import com.miviza.securitytaxialpha.activity.WelcomeActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Map;

import replacement.BackendReplacement;

public class FacebookTest extends AppTestCase {

	/**
	 * The id the Facebook step yields in these tests; both the registration form and the Facebook
	 * login form are checked for it.
	 */
	private static final String LAURA_FB_ID = "100004000000001";

	@Test
	public void fromWelcomePrefillsSignUpThenAccountIsCreated() {
		Activity signUp = signUpFromWelcome();
		// Once Facebook data has prefilled the form, the flipper shows its second child rather
		// than the first.
		assertEquals(1, ((ViewFlipper) signUp.findViewById(R.id.flipper_signup)).getDisplayedChild());
		assertEquals("Nacimiento: 15/3/1990", text(signUp, R.id.button_select_birthday));

		finish(signUp);
		Map<String, String> sent = BackendReplacement.received("/ws/registro").get(0);
		assertEquals(LAURA_FB_ID, sent.get("st_user[facebook_id]"));
		assertEquals("laura.martinez@example.com", sent.get("st_user[email]"));
		// An account registered through Facebook sends an empty password field.
		assertEquals("", sent.get("st_user[password]"));
		assertEquals("F", sent.get("st_user[genero]"));
		assertEquals("1", sent.get("st_user[ciudad_id]"));
		assertTrue(prefs().getString(GeneralValues.USER_SESSION_FACEBOOK.getString(), "").startsWith("fb-test-token-"));
		assertEquals(HomeActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());

		// Clearing the preferences forgets the session but leaves the account on the server, so
		// signing up the same profile again must be refused with the already-exists message.
		prefs().edit().clear().commit();
		signUp = signUpFromWelcome();
		finish(signUp);
		assertEquals(signUp.getString(R.string.text_error_facebook_already_exists), toast());
	}

	@Test
	public void fromLoginUnknownAccountFallsBackKnownOneGoesHome() {
		LoginActivity login = launch(LoginActivity.class);
		facebook(login, R.id.button_use_facebook_for_login);
		assertEquals(login.getString(R.string.text_try_signup), toast());
		assertEquals(SignUpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// Registers the profile first so the second Facebook login finds an account; the cleared
		// preferences make that login start with no session.
		finish(signUpFromWelcome());
		prefs().edit().clear().commit();
		login = launch(LoginActivity.class);
		facebook(login, R.id.button_use_facebook_for_login);
		assertEquals(LAURA_FB_ID, BackendReplacement.received("/ws/loginfb").get(0).get("st_fblogin[facebook_id]"));
		assertEquals(LAURA_FB_ID, prefs().getString(GeneralValues.USER_ID_FACEBOOK.getString(), ""));
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	private static Activity signUpFromWelcome() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		click(welcome, R.id.img_close_sponsor);
		facebook(welcome, R.id.button_go_facebook_register);
		return follow(welcome);
	}

	/** Taps the caller's Facebook button, runs FacebookActivity for its result and hands that back. */
	private static void facebook(Activity caller, int button) {
		click(caller, button);
		// The button must ask for a result under the Facebook login request code.
		IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals((int) GeneralValues.REQUEST_CODE_LOGIN_FACEBOOK.getInteger(), asked.requestCode);
		ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, asked.intent);
		// Set before setup, because setup runs the activity's creation, which here already ends
		// with a result, as the isFinishing check below shows.
		shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
		controller.setup();
		settle();
		FacebookActivity facebook = controller.get();
		assertTrue(facebook.isFinishing());
		// Hands the result back as the system would; without this the caller never learns how the
		// Facebook step ended.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
		settle();
	}

	private static void finish(Activity signUp) {
		// Fills the fields the form still needs, a phone and the terms box, then taps finish,
		// which posts the registration.
		type(signUp, R.id.edit_telephone, "3109876543");
		((CheckBox) signUp.findViewById(R.id.checkbox_terms)).setChecked(true);
		click(signUp, R.id.button_finish);
	}
}
