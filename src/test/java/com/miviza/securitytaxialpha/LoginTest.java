/*
 * Covers login by email and password: the forgotten-password link, a good login that stores the
 * user and opens home, and the form's checks. Each check's toast is read after a single submit, so
 * the order of the assertions follows the order in which the form validates.
 */
package com.miviza.securitytaxialpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.miviza.securitytaxialpha.activity.LoginActivity;
import com.miviza.securitytaxialpha.activity.WelcomeActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;

import org.junit.Test;

import replacement.BackendReplacement;

public class LoginTest extends AppTestCase {

	@Test
	public void emailLoginStoresUserAndOpensHome() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		click(welcome, R.id.img_close_sponsor);
		click(welcome, R.id.button_login);
		Activity login = follow(welcome);

		// The forgotten-password link opens the browser on the server's reset page.
		click(login, R.id.text_view_login_1);
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.app-backend.example/reset-request", browser.getDataString());

		type(login, R.id.edit_text_email_login, "ana.gomez@example.com");
		type(login, R.id.edit_text_pass_login, "clave123");
		click(login, R.id.img_button_next_login_1);
		assertTrue(login.isFinishing());
		assertEquals("ana.gomez@example.com", BackendReplacement.received("/ws/login").get(0).get("st_login[email]"));
		// The id the server returns for this account is kept as the app user id.
		assertEquals("1", prefs().getString(GeneralValues.USER_ID_APP.getString(), ""));
		assertTrue(!prefs().getString(GeneralValues.USER_TOKEN.getString(), "").isEmpty());
		Activity home = follow(login);
		assertEquals("Ana", text(home, R.id.text_view_home_name));
	}

	@Test
	public void formChecksInOrderThenServerMessage() {
		LoginActivity login = launch(LoginActivity.class);
		// An empty email is reported before the password, and a text with no @ still gets the
		// password message, so the email's form is checked only once both fields are filled.
		assertEquals(login.getString(R.string.error_message_empty_email), submit(login, "", ""));
		assertEquals(login.getString(R.string.error_message_empty_pass), submit(login, "ana.gomez", ""));
		assertEquals(login.getString(R.string.error_message_wrong_email), submit(login, "ana.gomez@example", "clave123"));
		// A wrong password passes the form checks and reaches the server, whose message is
		// toasted; the screen then restarts as a fresh LoginActivity, and no token is stored.
		assertEquals("Correo o contraseña incorrectos", submit(login, "ana.gomez@example.com", "clave999"));
		assertTrue(login.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prefs().getString(GeneralValues.USER_TOKEN.getString(), "").isEmpty());
	}

	private static String submit(Activity login, String email, String pass) {
		type(login, R.id.edit_text_email_login, email);
		type(login, R.id.edit_text_pass_login, pass);
		click(login, R.id.img_button_next_login_1);
		return toast();
	}
}
