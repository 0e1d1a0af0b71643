/*
 * Tests email sign-up across the two pages of the sign-up flipper. The first page checks first
 * name, last name, email, password and gender in that order and refuses a taken email. The second
 * page checks the birthday, mobile number and terms before posting to /ws/registro. next and
 * finish fill a page, press its button and return the latest toast, so each assertion names the
 * first rule the input breaks. register creates an account directly through HttpServiceSimple to
 * produce a taken email.
 */
package com.miviza.securitytaxialpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miviza.securitytaxialpha.activity.HomeActivity;
import com.miviza.securitytaxialpha.activity.SignUpActivity;
import com.miviza.securitytaxialpha.activity.WelcomeActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import replacement.BackendReplacement;

public class SignUpTest extends AppTestCase {

	@Test
	public void emailSignUpCreatesAccountAndOpensHome() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		click(welcome, R.id.img_close_sponsor);
		click(welcome, R.id.button_signup_email);
		Activity signUp = follow(welcome);

		toSlide2(signUp, "maria.perez@example.com");
		Spinner countries = (Spinner) signUp.findViewById(R.id.spinner_country);
		// Three countries with Colombia selected; choosing the second city leads to ciudad_id "2"
		// in the request below.
		assertEquals(3, countries.getCount());
		assertEquals("Colombia", countries.getSelectedItem().toString());
		Spinner cities = (Spinner) signUp.findViewById(R.id.spinner_city);
		assertEquals("Bogotá", cities.getItemAtPosition(0).toString());
		cities.setSelection(1);
		settle();

		click(signUp, R.id.button_select_birthday);
		// Accepting the picker untouched already sets a birthday.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.button_select_datepick));
		// The telephone hint and the terms each open a dialog that img_close dismisses.
		for (int id : new int[] { R.id.button_hint_telephone, R.id.text_terms_link }) {
			click(signUp, id);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			if (id == R.id.text_terms_link) // the same terms that Home loads from the server
				assertEquals(signUp.getString(R.string.text_terms), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_terms)).getText().toString());
			click(ShadowDialog.getLatestDialog().findViewById(R.id.img_close));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		click(signUp, R.id.button_select_birthday);
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.date_picker_born)).updateDate(1995, 2, 5);
		click(picker.findViewById(R.id.button_select_datepick));
		assertEquals("Nacimiento: 5/3/1995", text(signUp, R.id.button_select_birthday));

		finish(signUp, "3001234567", true);
		Map<String, String> sent = BackendReplacement.received("/ws/registro").get(0);
		assertEquals("maria.perez@example.com", sent.get("st_user[email]"));
		assertEquals("2", sent.get("st_user[ciudad_id]"));
		assertEquals("5/3/1995", sent.get("st_user[fecha_nacimiento]"));
		// Gender F comes from the female image clicked in toSlide2.
		assertEquals("F", sent.get("st_user[genero]"));
		assertFalse(prefs().contains(GeneralValues.USER_PASS.getString())); // the token is kept, not the password
		assertTrue(signUp.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());

		welcome = launch(WelcomeActivity.class); // the next start keeps the new user
		click(welcome, R.id.img_close_sponsor);
		assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void slideOneChecksInOrderAndTakenEmail() {
		SignUpActivity signUp = launch(SignUpActivity.class);
		// Each call refills all four fields and the toast reports the first failing check: "clave"
		// with an empty email still reports the email, "1234" is too short and "12345" passes the
		// length check.
		assertEquals(signUp.getString(R.string.error_message_empty_first_name), next(signUp, "", "", "", ""));
		assertEquals(signUp.getString(R.string.error_message_empty_second_name), next(signUp, "María", "", "", ""));
		assertEquals(signUp.getString(R.string.error_message_empty_email), next(signUp, "María", "Pérez", "", "clave"));
		assertEquals(signUp.getString(R.string.error_message_wrong_email), next(signUp, "María", "Pérez", "maria@", ""));
		assertEquals(signUp.getString(R.string.error_message_empty_pass), next(signUp, "María", "Pérez", "maria.perez@example.com", ""));
		assertEquals(signUp.getString(R.string.error_message_small_pass), next(signUp, "María", "Pérez", "maria.perez@example.com", "1234"));
		assertEquals(signUp.getString(R.string.error_message_gender_not_selected), next(signUp, "María", "Pérez", "maria.perez@example.com", "12345"));

		// With gender chosen and every field valid, Ana's email counts as taken; the server_null
		// message shows and the flipper stays on page 0.
		click(signUp, R.id.img_male);
		assertEquals(signUp.getString(R.string.error_message_server_null), next(signUp, "María", "Pérez", "ana.gomez@example.com", "12345"));
		assertEquals(0, ((ViewFlipper) signUp.findViewById(R.id.flipper_signup)).getDisplayedChild());
	}

	@Test
	public void finishChecksInOrderAndEmailTakenMeanwhile() {
		SignUpActivity signUp = launch(SignUpActivity.class);
		toSlide2(signUp, "maria.perez@example.com");
		// Without a birthday, a valid and a malformed number both stop at the date check, so the
		// date is checked before the mobile number.
		assertEquals(signUp.getString(R.string.error_message_empty_date), finish(signUp, "3001234567", true));
		assertEquals(signUp.getString(R.string.error_message_empty_date), finish(signUp, "300 123456", true));

		click(signUp, R.id.button_select_birthday);
		// Accepting the picker sets a date, so the following calls reach the mobile checks.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.button_select_datepick));
		assertEquals(signUp.getString(R.string.error_message_empty_mobile_number), finish(signUp, "", true));
		// Nine digits fail the length rule; "300 123456" and "-300123456" have ten characters
		// each, pass the length rule and fail the format rule.
		assertEquals(signUp.getString(R.string.error_message_wrong_length_mobile_number), finish(signUp, "300123456", true));
		assertEquals(signUp.getString(R.string.error_message_wrong_format_mobile_number), finish(signUp, "300 123456", true));
		assertEquals(signUp.getString(R.string.error_message_wrong_format_mobile_number), finish(signUp, "-300123456", true));
		assertEquals(signUp.getString(R.string.error_message_not_check_terms), finish(signUp, "3001234567", false));
		// None of the rejected attempts reached the server.
		assertTrue(BackendReplacement.received("/ws/registro").isEmpty());

		// The email becomes taken only after page one accepted it, so only the final post reports
		// it and the screen stays open.
		register("maria.perez@example.com");
		assertEquals(signUp.getString(R.string.text_error_mail_facebook_already_exists), finish(signUp, "3001234567", true));
		assertFalse(signUp.isFinishing());
	}

	private static void toSlide2(Activity signUp, String email) {
		click(signUp, R.id.img_female);
		next(signUp, "María", "Pérez", email, "clave321");
		assertEquals(1, ((ViewFlipper) signUp.findViewById(R.id.flipper_signup)).getDisplayedChild());
	}

	private static String next(Activity signUp, String name, String lastName, String email, String pass) {
		type(signUp, R.id.edit_first_name, name);
		type(signUp, R.id.edit_last_name, lastName);
		type(signUp, R.id.edit_email, email);
		type(signUp, R.id.edit_pass, pass);
		click(signUp, R.id.button_next);
		return toast();
	}

	private static String finish(Activity signUp, String mobile, boolean terms) {
		type(signUp, R.id.edit_telephone, mobile);
		((CheckBox) signUp.findViewById(R.id.checkbox_terms)).setChecked(terms);
		click(signUp, R.id.button_finish);
		return toast();
	}

	private static void register(String email) {
		// Posts the sign-up service directly with the given email and another password.
		HttpServiceSimple service = new HttpServiceSimple(JsonServiceHTTP.SERVICE_USER_SIGNUP.getString());
		service.AddParam(JsonServiceHTTP.VAR_OUT_SIGNUP_EMAIL.getString(), email);
		service.AddParam(JsonServiceHTTP.VAR_OUT_SIGNUP_PASS.getString(), "otra123");
		try {
			service.execute(GeneralValues.POST);
		} catch (Exception e) {
			// Any exception from the call fails the test instead of being swallowed.
			throw new AssertionError(e);
		}
	}
}
