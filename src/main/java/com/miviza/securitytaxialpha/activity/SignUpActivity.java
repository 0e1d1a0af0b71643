/*
 * Runs a two-slide signup screen inside a ViewFlipper. On slide one the user enters name, last
 * name, email, password and gender; once these pass local checks, ValidateMailUserTask sends the
 * email to the server. listenersForPostExecuteMailValidation then moves to slide two and starts
 * GetLocationListTask, which writes into the shared preferences. Slide two collects birthday,
 * phone number and terms acceptance, then SignupTask sends everything, including the city id read
 * back from those preferences. A Facebook start fills in the known data and jumps straight to
 * slide two. The form fields, the single dialog field and the ondialog flag are shared state
 * across all handlers.
 */
package com.miviza.securitytaxialpha.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.asynctask.GetLocationListTask;
import com.miviza.securitytaxialpha.asynctask.SignupTask;
import com.miviza.securitytaxialpha.asynctask.ValidateMailUserTask;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.util.GeneralUtilities;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.LinkedList;

public class SignUpActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private int mYear, mMonth, mDay;
	/**
	 * Empty means no date chosen yet, which blocks finishing. selectDateBirthday fills it as
	 * day/month/year with a 1-based month, e.g. 5/3/1990. A Facebook start stores its string
	 * unchanged.
	 */
	private String birthday = "";
	/**
	 * Filled from slide one or from the Facebook extras, and sent in the SignupTask parameter
	 * array. An empty facebookId marks a manual signup for analytics.
	 */
	String name = "", lastName = "", email = "", pass = "", mobile = "",
			gender = "", facebookId = "";

	/**
	 * One field shared by all three dialogs, so it holds whichever dialog was last created or
	 * shown. Cancel, close and date selection all act on it.
	 */
	private Dialog dialog;

	private LinkedList<GeneralValues> screenState = new LinkedList<GeneralValues>();
	private GeneralValues signUpType = GeneralValues.VAL_TYPE_SIGNUP_MANUAL;

	private SharedPreferences prefs;

	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	boolean disableBack = false;
	/**
	 * Set true when a dialog is built and false on cancel or dismiss. onBackPressed does nothing
	 * while it is true.
	 */
	boolean ondialog = false;

	/**
	 * Decides whether back on slide two returns to slide one or leaves to the welcome screen.
	 */
	boolean isFromFacebook = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Slide views are added to the flipper below, so later findViewById calls on the activity
		// also find widgets inside both slides.
		setContentView(R.layout.activity_signup);

		mGaInstance = GoogleAnalytics.getInstance(this);

		mGaTracker = mGaInstance.getTracker(getString(R.string.track_id));

		((ViewFlipper) findViewById(R.id.flipper_signup))
				.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.anim_flipper_welcome_out));
		((ViewFlipper) findViewById(R.id.flipper_signup))
				.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.anim_flipper_welcome_in));
		((ViewFlipper) findViewById(R.id.flipper_signup)).addView(getLayoutInflater().inflate(
				R.layout.signup_layout_slide_1, null));
		((ViewFlipper) findViewById(R.id.flipper_signup)).addView(getLayoutInflater().inflate(
				R.layout.signup_layout_slide_2, null));

		prefs = getSharedPreferences(
				GeneralValues.SECURITYTAXY_PREFS.getString(), MODE_PRIVATE);
		// Wipes every stored preference but WelcomeActivity's reset flag on each launch of this
		// screen, so a city id picked in an earlier attempt cannot leak into the signup request; the
		// location list task refills these prefs.
		prefs.edit().clear().putBoolean(GeneralValues.REQUIRE_RESET_DATA.getString(), false).apply();

		// All clicks go to this activity's onClick, which dispatches by view id.
		findViewById(R.id.button_next).setOnClickListener(this);
		findViewById(R.id.img_spinner_1).setOnClickListener(this);
		findViewById(R.id.img_spinner_2).setOnClickListener(this);
		((CheckBox) findViewById(R.id.check_show_pass))
				.setOnCheckedChangeListener(this);
		findViewById(R.id.img_male).setOnClickListener(this);
		findViewById(R.id.img_female).setOnClickListener(this);
		findViewById(R.id.button_select_birthday).setOnClickListener(this);
		findViewById(R.id.button_hint_telephone).setOnClickListener(this);
		findViewById(R.id.text_terms_link).setOnClickListener(this);
		findViewById(R.id.button_finish).setOnClickListener(this);

		// onClickGender switches on these enum tags to tell the two images apart.
		findViewById(R.id.img_male).setTag(GeneralValues.VAL_GENDER_MALE);
		findViewById(R.id.img_female).setTag(GeneralValues.VAL_GENDER_FEMALE);

		// when started from a Facebook login, the known user data is prefilled
		Bundle bundle = getIntent().getExtras();
		// isFromFacebook can only become true inside this block, so bundle is non-null when the
		// Facebook branch below reads it.
		if (bundle != null) {

			isFromFacebook = bundle.getBoolean(
					GeneralValues.VAL_TYPE_SIGNUP_FACEBOOK.getString(), false);

		}
		if (isFromFacebook) {
			setLoginFromFacebook(
					bundle.getString(GeneralValues.USER_FIRST_NAME.getString()),
					bundle.getString(GeneralValues.USER_SECOND_NAME.getString()),
					bundle.getString(GeneralValues.USER_EMAIL.getString()),
					bundle.getString(GeneralValues.USER_BORN_DATE.getString()),
					bundle.getString(GeneralValues.USER_GENDER.getString()),
					bundle.getString(GeneralValues.USER_ID_FACEBOOK.getString()));
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// setDispatchPeriod is in seconds, so queued analytics hits are sent every 30 seconds.
		EasyTracker.getInstance().activityStart(this);

		// analytics
		GAServiceManager.getInstance().setDispatchPeriod(30);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Stores the Facebook data in the same fields that the manual slide one would fill, then skips
	 * slide one. Because birthday is set here, the empty-date check on finish passes without
	 * opening the picker.
	 */
	public void setLoginFromFacebook(String name, String lastName,
			String email, String birthday, String gender, String facebookId) {
		this.name = name;
		this.lastName = lastName;
		this.email = email;
		this.birthday = birthday;
		this.gender = gender;
		this.facebookId = facebookId;

		((ViewFlipper) findViewById(R.id.flipper_signup)).showNext();
		((Button) findViewById(R.id.button_select_birthday))
				.setText(getText(R.string.text_button_born_date_result) + " "
						+ birthday);

		// Same location load as after email validation, since the Facebook path never runs that
		// validation.
		GetLocationListTask postAsync = new GetLocationListTask(this,
				JsonServiceHTTP.SERVICE_USER_GET_LIST_COUNTRY, prefs.edit());
		postAsync.execute();

	}

	private void onClickGender(View v) {

		// The tag set in onCreate selects the branch. Each branch highlights the tapped image,
		// resets the other one, and stores the gender string checked by onCLickNextSignup.
		GeneralValues type = (GeneralValues) v.getTag();

		switch (type) {

		case VAL_GENDER_MALE:

			((ImageView) v)
					.setImageResource(R.drawable.nuevo_registro_13_over);
			((ImageView) findViewById(R.id.img_female))
					.setImageResource(R.drawable.nuevo_registro_14);

			gender = GeneralValues.VAL_GENDER_MALE.getString();

			break;
		case VAL_GENDER_FEMALE:

			((ImageView) v)
					.setImageResource(R.drawable.nuevo_registro_14_over);
			((ImageView) findViewById(R.id.img_male))
					.setImageResource(R.drawable.nuevo_registro_13);

			gender = GeneralValues.VAL_GENDER_FEMALE.getString();

			break;
		default:
			break;
		}

	}

	/*
	 * The user finished to fill the fields and pressed the button to continue
	 * 
	 * It will check for all filled fields and next will send an async task to
	 * the server to check if email is available
	 */
	private void onCLickNextSignup() {

		// name, lastname, email, pass and gender

		String validMessage = "";

		name = ((TextView) findViewById(R.id.edit_first_name)).getText()
				.toString();
		lastName = ((TextView) findViewById(R.id.edit_last_name)).getText()
				.toString();
		email = ((TextView) findViewById(R.id.edit_email)).getText().toString();
		pass = ((TextView) findViewById(R.id.edit_pass)).getText().toString();

		// Checks run in order and only the first failure is shown. For example, a 4-character
		// password such as "abcd" passes the empty check but fails the minimum of 5.
		if (name.isEmpty()) {
			validMessage = getString(R.string.error_message_empty_first_name);
		} else if (lastName.isEmpty()) {
			validMessage = getString(R.string.error_message_empty_second_name);
		} else if (email.isEmpty()) {
			validMessage = getString(R.string.error_message_empty_email);
		} else if (!GeneralUtilities.checkEmail(email)) {
			validMessage = getString(R.string.error_message_wrong_email);
		} else if (pass.isEmpty()) {
			validMessage = getString(R.string.error_message_empty_pass);
		} else if (pass.length() < 5) {
			validMessage = getString(R.string.error_message_small_pass);
		} else if (gender.isEmpty()) {
			validMessage = getString(R.string.error_message_gender_not_selected);
		} else if (!GeneralUtilities.isNetworkAvailable(this)) {
			validMessage = getString(R.string.error_no_data_connection);
		}

		if (!validMessage.isEmpty()) {
			Toast toastMessageData = Toast.makeText(getApplicationContext()
					.getApplicationContext(), validMessage, Toast.LENGTH_LONG);
			toastMessageData.show();
		} else {

			// Runs only when every check passed. No slide change happens here; moving forward
			// happens only through listenersForPostExecuteMailValidation.
			ValidateMailUserTask signUpAsync = new ValidateMailUserTask(this,
					JsonServiceHTTP.SERVICE_USER_EMAIL_VALIDATE);

			signUpAsync.execute(email);

		}

	}

	private void showDialogSelectBirthday() {

		showDialog(GeneralValues.DIALOG_ID_SELECT_BIRTHDAY.getInteger());

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// The flag is set whenever a dialog is built, whichever id was asked for.
		ondialog = true;

		if (id == GeneralValues.DIALOG_ID_SELECT_BIRTHDAY.getInteger()) {

			dialog = new Dialog(this, R.style.NoTitleDialogTransparent);
			dialog.setContentView(R.layout.dialog_datepicker);

			dialog.findViewById(R.id.button_cancel_datepick).setOnClickListener(
					this);
			dialog.findViewById(R.id.button_select_datepick)
					.setOnClickListener(this);

		} else if (id == GeneralValues.DIALOG_TELEPHONE_HINT.getInteger()) {

			dialog = new Dialog(this, R.style.NoTitleDialogTransparent);

			dialog.setContentView(R.layout.dialog_telephone_required);

			dialog.findViewById(R.id.img_close).setOnClickListener(this);

		} else if (id == GeneralValues.DIALOG_TERMS_SIGNUP.getInteger()) {

			dialog = new Dialog(this, R.style.NoTitleDialogTransparent);

			dialog.setContentView(R.layout.dialog_terms_signup);

			dialog.findViewById(R.id.img_close).setOnClickListener(this);

		}

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {

				System.out.println("cancel dialog");
				ondialog = false;
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {

				ondialog = false;
				System.out.println("dismiss dialog");

			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {

				// Activity reuses managed dialogs without calling onCreateDialog again, so this
				// points the shared field back at the dialog actually on screen.
				dialog = (Dialog) dialogInterface;
			}
		});

		return dialog;

	}

	/**
	 * Reads from the shared dialog field, which each dialog's show listener sets to itself.
	 */
	private void selectDateBirthday() {

		// DatePicker months are 0-based, hence month + 1 below. Picking 5 March 1990 gives month 2
		// and stores 5/3/1990.
		int day = ((DatePicker) dialog.findViewById(R.id.date_picker_born))
				.getDayOfMonth();
		int month = ((DatePicker) dialog.findViewById(R.id.date_picker_born))
				.getMonth();
		int year = ((DatePicker) dialog.findViewById(R.id.date_picker_born))
				.getYear();

		this.birthday = String.valueOf(day) + "/" + String.valueOf(month + 1)
				+ "/" + String.valueOf(year);

		((Button) findViewById(R.id.button_select_birthday))
				.setText(getText(R.string.text_button_born_date_result) + " "
						+ birthday);

		// Dismissing fires the dismiss listener, which clears ondialog.
		dialog.dismiss();

	}
	
	/**
	 * Moves from slide one to slide two, then starts the country and city list load into the
	 * preferences, which supplies the city id read on finish.
	 */
	public void listenersForPostExecuteMailValidation(){
		
		((ViewFlipper) findViewById(R.id.flipper_signup)).showNext();

		GetLocationListTask postAsync = new GetLocationListTask(this,
				JsonServiceHTTP.SERVICE_USER_GET_LIST_COUNTRY, prefs.edit());
		postAsync.execute();
		
	}

	/**
	 * Swapping the transformation method shows or masks the password text without changing it.
	 */
	private void showOrHidePass(boolean checked) {

		if (checked) {

			((TextView) findViewById(R.id.edit_pass))
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			((TextView) findViewById(R.id.edit_pass))
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {

		case R.id.check_show_pass:

			showOrHidePass(isChecked);
			break;

		default:
			break;
		}

	}

	/**
	 * Finishes this screen on any returned result, whatever the request or result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		finish();

	}

	private void onClickFinishSignup() {

		// telephone, birth date, terms

		String validMessage = "";

		// Checks run birthday, phone, terms, then network, and only the first failure is kept.
		boolean termsAccepted = ((CheckBox) findViewById(R.id.checkbox_terms))
				.isChecked();
		mobile = ((TextView) findViewById(R.id.edit_telephone)).getText()
				.toString();

		if (birthday.isEmpty()) {
			validMessage = getApplicationContext().getString(
					R.string.error_message_empty_date);

		} else if (mobile.isEmpty()) {
			validMessage = getApplicationContext().getString(
					R.string.error_message_empty_mobile_number);

		} else if (!termsAccepted) {
			validMessage = getApplicationContext().getString(
					R.string.error_message_not_check_terms);
		} else if (!GeneralUtilities
				.isNetworkAvailable(getApplicationContext())) {
			validMessage = getApplicationContext().getString(
					R.string.error_no_data_connection);
		}

		// Long.parseLong rejects any non-digit character, including spaces or a leading '+', and
		// numbers beyond the long range; all of these land in the catch as a format error.
		// Runs only when no earlier check set a message, so only the first failure shows.
		if (validMessage.isEmpty())
		try {
			// signum is 1 only for values above zero, so "0000000000" or "-3001234567" get the
			// format message. A positive number whose digit count differs from the configured
			// length gets the length message.
			if (Long.signum(Long.parseLong(mobile)) != 1) {
				// not positive number
				validMessage = getApplicationContext().getString(
						R.string.error_message_wrong_format_mobile_number);

			} else if (mobile.length() != GeneralValues.VAL_NUMBER_LENGTH_COL
					.getInteger()) {
				validMessage = getApplicationContext().getString(
						R.string.error_message_wrong_length_mobile_number);
			}
		} catch (Exception e) {

			validMessage = getApplicationContext().getString(
					R.string.error_message_wrong_format_mobile_number);

		}

		if (!validMessage.isEmpty()) {
			Toast toastMessageData = Toast.makeText(getApplicationContext()
					.getApplicationContext(), validMessage, Toast.LENGTH_LONG);
			toastMessageData.show();
		} else {

			SignupTask signUpAsync = new SignupTask(this,
					JsonServiceHTTP.SERVICE_USER_SIGNUP);
			// The order of this array is positional, so SignupTask must read the same order. The
			// city id defaults to "" if the location task stored none.
			String[] params = {
					email,
					pass,
					name,
					lastName,
					mobile,
					gender,
					prefs.getString(
							GeneralValues.USER_CITY_ID_SELECTED.getString(), ""),
					birthday, GeneralValues.VAL_USER_DEVICE_ANDROID.getString(), facebookId };

			signUpAsync.execute(params);

			// The event label tells Facebook signups from manual ones by whether a Facebook id was
			// stored.
			if (!facebookId.isEmpty()) {

				// Analytics
				mGaTracker

				.sendEvent(

						GeneralValues.TRACK_ANALYTICS_CATEG_REGISTER
								.getString(),

						GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS
								.getString(),

								"button_finish_register_facebook", 0L);
			} else {
				// Analytics
				mGaTracker

				.sendEvent(

						GeneralValues.TRACK_ANALYTICS_CATEG_REGISTER
								.getString(),

						GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS
								.getString(),

								"button_finish_register_manual", 0L);
			}

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.button_select_datepick:

			selectDateBirthday();
			break;
		// Cancel and close act on the shared dialog field, which points at the dialog currently
		// shown.
		case R.id.button_cancel_datepick:

			dialog.dismiss();
			break;
		// Both the phone hint and the terms dialog use this id, so one case closes either.
		case R.id.img_close:

			dialog.dismiss();
			break;
		case R.id.img_male:

			onClickGender(v);
			break;
		case R.id.img_female:

			onClickGender(v);
			break;
		case R.id.button_next:

			onCLickNextSignup();
			break;
		case R.id.button_select_birthday:

			showDialogSelectBirthday();
			break;
		// The arrow images open the spinners so that tapping either the arrow or the spinner
		// works.
		case R.id.img_spinner_1:

			((Spinner) findViewById(R.id.spinner_country)).performClick();

			break;
		case R.id.img_spinner_2:

			((Spinner) findViewById(R.id.spinner_city)).performClick();

			break;
		case R.id.button_hint_telephone:

			showDialog(GeneralValues.DIALOG_TELEPHONE_HINT.getInteger());

			break;
		case R.id.text_terms_link:

			showDialog(GeneralValues.DIALOG_TERMS_SIGNUP.getInteger());

			break;
		case R.id.button_finish:

			onClickFinishSignup();
			break;

		default:
			break;

		}

	}

	@Override
	public void onBackPressed() {

		// While a dialog is open, back on the activity is ignored.
		if (!ondialog) {

			if (((ViewFlipper) findViewById(R.id.flipper_signup))
					.getDisplayedChild() == 1) {

				// A manual signup returns to slide one. A Facebook signup never showed slide one,
				// so it leaves to the welcome screen.
				if (!isFromFacebook) {

					((ViewFlipper) findViewById(R.id.flipper_signup))
							.showPrevious();

				} else {
					Intent intent = new Intent(this, WelcomeActivity.class);
					startActivity(intent);

					finish();
				}

			} else {

				// From slide one, back opens the welcome screen and closes this one rather than
				// simply popping it.
				Intent intent = new Intent(this, WelcomeActivity.class);
				startActivity(intent);

				finish();
			}

		}

	}

}
