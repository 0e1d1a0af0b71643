package com.miviza.securitytaxialpha.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.miviza.securitytaxialpha.ApplicationSecurity;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.asynctask.FacebookPostTask;
import com.miviza.securitytaxialpha.asynctask.SendCabQualifTask;
import com.miviza.securitytaxialpha.asynctask.TwitterPostStatusTask;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.listener.OnClickCloseDialogListener;
import com.miviza.securitytaxialpha.listener.OnClickGoFacebookListener;
import com.miviza.securitytaxialpha.listener.OnClickGoTwitterListener;
import com.miviza.securitytaxialpha.model.MyBoolean;
import com.miviza.securitytaxialpha.util.GeneralUtilities;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * <p>
 * Lets the user qualify the driver and the cab at the end of a route.
 * This activity shows three screens in a ViewFlipper for the user to interact with.
 * </p>
 * <p/>
 * First screen
 * ----------
 * Only used when the Bogota taximeter is on; otherwise it is skipped.
 * The user types the units shown on the taximeter into an EditText and the amount of money to pay is
 * calculated from them.
 * <p/>
 * There are also some checkboxes (Sunday, telephone, terminal, airport) that add extra charges to the fare price.
 * On Sundays the Sunday checkbox is checked automatically.
 * <p/>
 * The user could leave the EditText in blank and then zero is shown as the value to pay.
 * <p/>
 * Second screen
 * -----------
 * This screen qualifies the driver and taxi cab via four rating bars (state, courtesy, driving and charge)
 * and a general rating bar that shows the mean of the other four, updated in realtime.
 * <p/>
 * When the user sends the qualification, it is sent via API and the activity shows the next screen.
 * <p/>
 * Third screen
 * -----------
 * Shown once the qualification has been sent; from it the user can start a new route or publish the result.
 * <p/>
 * Zero qualif
 * ----------
 * If the user leaves all the bars with zero qualif, a dialog asks the user if he/she really wants to leave the
 * qualification in zero; if the answer is yes, the qualification is sent and the activity jumps to the third screen,
 * if not the user stays on the second screen.
 * <p/>
 * Publish in networks
 * ------------------
 * Posts the preloaded text (located in strings.xml) with the taxi cab ID and the general qualification on the
 * Twitter/Facebook accounts that have posting activated, and then finishes the activity.
 *
 * @see {@link com.miviza.securitytaxialpha.enums.GeneralValues}
 * @see {@link com.miviza.securitytaxialpha.enums.JsonServiceHTTP#SERVICE_SEND_CAB_QUALIF}
 * @see {@link com.miviza.securitytaxialpha.asynctask.SendCabQualifTask}
 * @see {@link com.miviza.securitytaxialpha.util.GeneralUtilities#calcPriceTaximeter(int)}
 * @see {@link com.miviza.securitytaxialpha.asynctask.FacebookPostTask}
 * @see {@link com.miviza.securitytaxialpha.asynctask.TwitterPostStatusTask}
 */

public class QualifActivity extends Activity {
    /* Taxi cab ID */
    String cab;
    /* Units typed by the user from the taximeter */
    int inputUnits = 0;
    /* Sum of the extra charges checked by the user */
    long taxValue = 0L;
    /* State qualification value */
    float valStateQualif = 0.0f;
    /* Charge qualification value */
    float valChargeQualif = 0.0f;
    /* Courtesy qualification value */
    float valCourtesyQualif = 0.0f;
    /* Driving qualification value */
    float valDrivingQualif = 0.0f;

    /* Flag to lock the back navigation while a dialog is shown */
    private MyBoolean disableBack = new MyBoolean(false);

    /* Receiver that shows the monitor requests when a notification broadcast arrives */
    NotificationBroadcastReceiver notificationReceiver = new NotificationBroadcastReceiver();

    /* Google Analytics tracker object */
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qualif);
        // Obtain the shared Tracker instance.
        mGaInstance = GoogleAnalytics.getInstance(this);
        // The tracker ID comes from string resources. This tracker is used for the button events
        // sent from the dialog and publish listeners.
        mGaTracker = mGaInstance.getTracker(getString(R.string.track_id));

        // Adding the three views to view flipper
        ((ViewFlipper) findViewById(R.id.flipper_qualif)).addView(getLayoutInflater().inflate(R.layout.qualif_layout_slide_1, null));
        ((ViewFlipper) findViewById(R.id.flipper_qualif)).addView(getLayoutInflater().inflate(R.layout.qualif_layout_slide_2, null));
        ((ViewFlipper) findViewById(R.id.flipper_qualif)).addView(getLayoutInflater().inflate(R.layout.qualif_layout_slide_3, null));
        ((ViewFlipper) findViewById(R.id.flipper_qualif)).setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_flipper_welcome_out));
        ((ViewFlipper) findViewById(R.id.flipper_qualif)).setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_flipper_welcome_in));

        // Listener for when the user enters the units shown on the physical taximeter
        ((EditText) findViewById(R.id.edit_text_units)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showValueTextToPay(s.toString());
            }
        });

        // Default values are set to zero
        ((TextView) findViewById(R.id.text_view_val_to_pay)).setText(GeneralValues.VAL_CURRENCY.getString() + " 0");

        GeneralValues taximeter_mode = GeneralValues.VAL_TAXIMETER_OFF;

        // The cab ID starts empty, so an intent without the cab extra still gives text to show and
        // send.
        cab = "";
        // Getting the taximeter mode value and the taxi cab ID
        if (getIntent() != null) {
            // The taximeter mode and cab ID come from the launching intent and replace the
            // defaults set just above.
            taximeter_mode = (GeneralValues) getIntent().getSerializableExtra(GeneralValues.TAXIMETER_USED.toString());
            cab = getIntent().getStringExtra(GeneralValues.VAL_CAB_ID.getString());
        }
        // Putting the taxi cab ID on the screen
        ((TextView) findViewById(R.id.text_view_cab_id)).setText(cab);
        // If the Bogota taximeter is on, the first screen is used to get the units and extra charges;
        // if it is off, that screen is skipped
        switch (taximeter_mode) {
            case VAL_TAXIMETER_BOGOTA_ON:
                // Putting the custom font located in assets
                ((EditText) findViewById(R.id.edit_text_units)).setTypeface(Typeface.createFromAsset(getAssets(), GeneralValues.FONT_PATH.getString()));
                ((TextView) findViewById(R.id.text_view_val_to_pay)).setTypeface(Typeface.createFromAsset(getAssets(), GeneralValues.FONT_PATH.getString()));
                // Adding the checkbox listeners for each one in the first qualif view screen
                ((CheckBox) findViewById(R.id.check_box_sunday)).setOnCheckedChangeListener(new CheckBoxListener());

                ((CheckBox) findViewById(R.id.check_box_telephone)).setOnCheckedChangeListener(new CheckBoxListener());
                ((CheckBox) findViewById(R.id.check_box_terminal)).setOnCheckedChangeListener(new CheckBoxListener());
                ((CheckBox) findViewById(R.id.check_box_airport)).setOnCheckedChangeListener(new CheckBoxListener());
                // Check if the current day is Sunday
                if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                    ((CheckBox) findViewById(R.id.check_box_sunday)).performClick();

                ((Button) findViewById(R.id.button_taximeter_ok)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((ViewFlipper) findViewById(R.id.flipper_qualif)).showNext();
                    }
                });
                break;
            // With the taximeter off the flipper moves straight to the rating screen, so the
            // displayed child index is 1 from the start. onBackPressed relies on this index.
            case VAL_TAXIMETER_OFF:
                ((ViewFlipper) findViewById(R.id.flipper_qualif)).showNext();
                break;
        }
        // Setting values to rating bars
        ((RatingBar) findViewById(R.id.rating_bar_qualif_state)).setRating(0.0f);
        ((RatingBar) findViewById(R.id.rating_bar_qualif_driving)).setRating(0.0f);
        ((RatingBar) findViewById(R.id.rating_bar_qualif_courtesy)).setRating(0.0f);
        ((RatingBar) findViewById(R.id.rating_bar_qualif_charge)).setRating(0.0f);
        ((RatingBar) findViewById(R.id.rating_bar_general)).setRating(0.0f);
        // Adding the rating bar listeners
        ((RatingBar) findViewById(R.id.rating_bar_qualif_state)).setOnRatingBarChangeListener(new RatingBarListener());
        ((RatingBar) findViewById(R.id.rating_bar_qualif_driving)).setOnRatingBarChangeListener(new RatingBarListener());
        ((RatingBar) findViewById(R.id.rating_bar_qualif_courtesy)).setOnRatingBarChangeListener(new RatingBarListener());
        ((RatingBar) findViewById(R.id.rating_bar_qualif_charge)).setOnRatingBarChangeListener(new RatingBarListener());

        // Adding the button send qualif listener
        ((Button) findViewById(R.id.button_send)).setOnClickListener(new onClickSendQualif());
        // Adding the button Twitter listener
        ((Button) findViewById(R.id.button_twitter_qualif)).setOnClickListener(new OnClickGoTwitterListener(QualifActivity.this));
        // Adding the button Facebook listener
        ((Button) findViewById(R.id.button_facebook_qualif)).setOnClickListener(new OnClickGoFacebookListener(QualifActivity.this));

        ((ImageView) findViewById(R.id.img_publish_in_networks)).setOnClickListener(new onClickPublishNetworks());

        // Registering the broadcast receiver for the monitor request notifications
        registerReceiver(notificationReceiver, new IntentFilter(GeneralValues.VAL_BROADCAST_INTENT_NOTIFY.getString()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        // The analytics dispatch period is set again on every start, and the activity start is
        // reported to EasyTracker before it.
        GAServiceManager.getInstance().setDispatchPeriod(30);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with activityStart in onStart so that EasyTracker sees matched start and stop
        // calls.
        EasyTracker.getInstance().activityStop(this);
    }

    private void sendAndShowNext() {
        // Code to send the qualification via API
        SendCabQualifTask sendQualif = new SendCabQualifTask(JsonServiceHTTP.SERVICE_SEND_CAB_QUALIF);
        SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), MODE_PRIVATE);
        String email = prefs.getString(GeneralValues.USER_EMAIL.getString(), "");
        String token = prefs.getString(GeneralValues.USER_TOKEN.getString(), "");
        // The task receives its arguments by position: email, token, cab ID, then state, courtesy,
        // driving and charge ratings. The four ratings are passed as float text, for example
        // "4.0". If no user is stored, email and token are empty strings.
        sendQualif.execute(email, token, cab, String.valueOf(valStateQualif), String.valueOf(valCourtesyQualif), String.valueOf(valDrivingQualif), String.valueOf(valChargeQualif));
        // Shows the last view of the flipper
        ((ViewFlipper) findViewById(R.id.flipper_qualif)).showNext();

        ((ImageView) findViewById(R.id.img_start_new_route)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /*
	 * Method to open a dialog to ask if the user really doesnt want to qualif
	 * the driver
	 */
    private void askZeroQualif() {
        // Lock back button
        disableBack.setValue(true);
        // The dialog is inflated
        View dialog = getLayoutInflater().inflate(R.layout.dialog_want_to_zero_qualif, null);
        // Setting the listener to the yes button
        dialog.findViewById(R.id.button_yes).setOnClickListener(
                new OnClickCloseDialogListener(this,
                        (ViewGroup) findViewById(R.id.relative_layout_qualif), new AnimListenerFadeOutDialogZeroQualif(
                        GeneralValues.VAL_NAVIGATION_GO_TO_FINISH),
                        R.id.frame_layout_dialog_bkg, R.id.layout_dialog_want_to_zero_qualif));
        // Setting the listener to the no button
        dialog.findViewById(R.id.button_no).setOnClickListener(
                new OnClickCloseDialogListener(this,
                        (ViewGroup) findViewById(R.id.relative_layout_qualif), new AnimListenerFadeOutDialogZeroQualif(
                        GeneralValues.VAL_NAVIGATION_GO_TO_QUALIF),
                        R.id.frame_layout_dialog_bkg, R.id.layout_dialog_want_to_zero_qualif));
        // Show the dialog
        GeneralUtilities.openDialog(this, dialog, (ViewGroup) findViewById(R.id.relative_layout_qualif),
                R.id.frame_layout_dialog_bkg, R.id.layout_dialog_want_to_zero_qualif);
    }

    /*
	 * Sets the general rating bar when the user make changes another rating bars
	 */
    private void calcGeneralRating() {
        // The general rating is the plain mean of the four ratings, counting zeros. For example,
        // 4, 3, 5 and 0 give 12 / 4 = 3.0.
        float result = (valStateQualif + valCourtesyQualif + valDrivingQualif + valChargeQualif) / 4.0f;
        ((RatingBar) findViewById(R.id.rating_bar_general)).setRating(result);
    }

    /**
     * It calls the calculator to set the value into the value to pay field
     *
     * @param inputText The value on the EditText
     */
    private void showValueTextToPay(String inputText) {
        try{
            // Any text that is not an int, including the empty string left after deleting
            // everything or a number too large for an int, falls back to zero units.
            inputUnits = Integer.parseInt(inputText);
        }catch(NumberFormatException nfe) {
            inputUnits = 0;
        }

        // Zero units, whether typed, left blank or unparsable, always shows a zero value to pay,
        // even if extra charges are checked. The extras are only added on top of a non-zero
        // taximeter fare.
        if (inputUnits != 0) {
            ((TextView) findViewById(R.id.text_view_val_to_pay)).setText(GeneralValues.VAL_CURRENCY.getString() + String.valueOf(GeneralUtilities.calcPriceTaximeter(inputUnits) + taxValue));
        } else {
            ((TextView) findViewById(R.id.text_view_val_to_pay)).setText(GeneralValues.VAL_CURRENCY.getString() + " 0");
        }
    }

    /**
     * Adds an amount to the extra charges and refreshes the text view that shows the amount of money to pay.
     *
     * @param taxToSum The value to sum to the extra charges
     */
    private void changeValueTextToPay(int taxToSum) {
        // taxValue keeps a running sum of the checked extras, even while no units are typed.
        // Unchecking subtracts the same amount, so taxValue always equals the sum of the boxes
        // currently checked. When units are typed later, showValueTextToPay adds this sum to the
        // fare.
        taxValue += taxToSum;
        // While the unit count is zero the screen keeps showing zero. The change is only stored in
        // taxValue and appears once units are entered.
        if (inputUnits != 0) {
            ((TextView) findViewById(R.id.text_view_val_to_pay)).setText(GeneralValues.VAL_CURRENCY.getString() + String.valueOf(GeneralUtilities.calcPriceTaximeter(inputUnits) + taxValue));
        }
    }

    @Override
    public void onBackPressed() {
        System.out.println("current child: " + ((ViewFlipper) findViewById(R.id.flipper_qualif)).getDisplayedChild());
        // disableBack is true while any of this activity's dialogs is open. Back presses are then
        // ignored until the dialog's fade-out listener clears the flag.
        if (!disableBack.getValue()) {
            // On the first and second views the user is asked before leaving
            if (((ViewFlipper) findViewById(R.id.flipper_qualif)).getDisplayedChild() < 2) {
                // The flag is set before the dialog is built, so a second back press cannot open a
                // second exit dialog on top of the first.
                disableBack.setValue(true);
                View view = getLayoutInflater().inflate(R.layout.dialog_want_to_exit_qualif, null);
                view.findViewById(R.id.button_yes)
                        .setOnClickListener(new OnClickCloseDialogListener(QualifActivity.this,
                                (ViewGroup) findViewById(R.id.relative_layout_qualif),
                                new AnimListenerFadeOutDialogExitQualif(
                                        GeneralValues.VAL_NAVIGATION_FINISH_QUALIF), R.id.frame_layout_dialog_bkg,
                                R.id.layout_dialog_want_to_exit_qualif));
                view.findViewById(R.id.button_no)
                        .setOnClickListener(new OnClickCloseDialogListener(QualifActivity.this,
                                (ViewGroup) findViewById(R.id.relative_layout_qualif),
                                new AnimListenerFadeOutDialogExitQualif(
                                        GeneralValues.VAL_NAVIGATION_CANCEL_EXIT_QUALIF), R.id.frame_layout_dialog_bkg,
                                R.id.layout_dialog_want_to_exit_qualif));
                GeneralUtilities.openDialog(QualifActivity.this, view,
                        (ViewGroup) findViewById(R.id.relative_layout_qualif), R.id.frame_layout_dialog_bkg,
                        R.id.layout_dialog_want_to_exit_qualif);
            } else { // On any other view the activity could be finished
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver at the end of onCreate. The receiver stays registered
        // for the whole life of the activity, not only while it is visible.
        unregisterReceiver(notificationReceiver);
    }

    /**
     * This listener keeps the four rating fields in step with their bars and refreshes the general
     * mean.
     */
    private class RatingBarListener implements RatingBar.OnRatingBarChangeListener {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // One listener class serves all four bars. The bar's view ID decides which rating
            // field is updated. The general bar has no listener, so it is never stored here.
            switch (ratingBar.getId()) {
                case R.id.rating_bar_qualif_state:
                    valStateQualif = rating;
                    break;
                case R.id.rating_bar_qualif_courtesy:
                    valCourtesyQualif = rating;
                    break;
                case R.id.rating_bar_qualif_driving:
                    valDrivingQualif = rating;
                    break;
                case R.id.rating_bar_qualif_charge:
                    valChargeQualif = rating;
                    break;

            }
            // The general bar is recalculated after every change, including changes made in code
            // such as the setRating(0) calls in onCreate.
            calcGeneralRating();
        }
    }

    /**
     * This listener turns checkbox toggles into signed changes to taxValue.
     */
    private class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each box adds its charge when checked and subtracts the same charge when unchecked,
            // so toggling a box twice leaves taxValue unchanged.
            switch (buttonView.getId()) {
                case R.id.check_box_sunday:
                    if (isChecked) {
                        changeValueTextToPay(GeneralValues.VAL_TAX_SUNDAY_BOGOTA.getInteger());
                    } else {
                        changeValueTextToPay(-GeneralValues.VAL_TAX_SUNDAY_BOGOTA.getInteger());
                    }
                    break;
                case R.id.check_box_telephone:
                    if (isChecked) {
                        changeValueTextToPay(GeneralValues.VAL_TAX_TELEPHONE_BOGOTA.getInteger());
                    } else {
                        changeValueTextToPay(-GeneralValues.VAL_TAX_TELEPHONE_BOGOTA.getInteger());
                    }
                    break;
                case R.id.check_box_terminal:
                    if (isChecked) {
                        changeValueTextToPay(GeneralValues.VAL_TAX_TERMINAL_BOGOTA.getInteger());
                    } else {
                        changeValueTextToPay(-GeneralValues.VAL_TAX_TERMINAL_BOGOTA.getInteger());
                    }
                    break;
                case R.id.check_box_airport:
                    if (isChecked) {
                        changeValueTextToPay(GeneralValues.VAL_TAX_AIRPORT_BOGOTA.getInteger());
                    } else {
                        changeValueTextToPay(-GeneralValues.VAL_TAX_AIRPORT_BOGOTA.getInteger());
                    }
                    break;
            }
        }
    }

    /**
     * This listener publishes the mean rating and cab ID to the enabled networks, shows which ones
     * were used, and then closes the activity.
     */
    private class onClickPublishNetworks implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), MODE_PRIVATE);
            String toastMessage = "";
            mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_NEW_ROUTE.getString(), GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(), "button_finish_publish_networks", 0L);

            // This is the same mean as calcGeneralRating, recalculated from the stored fields.
            // DecimalFormat "#.#" keeps at most one decimal, so 3.75 is published as "3.8" and 3.0
            // as "3".
            float qualif = (valStateQualif + valCourtesyQualif + valDrivingQualif + valChargeQualif) / 4.0f;
            String qualifToPublish = new DecimalFormat("#.#").format(qualif);
            // Each network is posted to only if its posting flag is set in the shared preferences.
            // A missing flag counts as off.
            if (prefs.getBoolean(GeneralValues.TWITTER_POST_ACTIVATED.getString(), false)) {
                TwitterPostStatusTask twitter = new TwitterPostStatusTask(QualifActivity.this);
                twitter.execute(getString(R.string.text_twitter_arrive_1) + " " + cab + " " + getString(R.string.text_twitter_arrive_2) + " " + qualifToPublish + " " + getString(R.string.text_twitter_arrive_3) + " " + getString(R.string.text_twitter_arrive_4));
                toastMessage = getString(R.string.text_publish_arrive_concat_1) + " " + getString(R.string.text_twitter);
            }

            if (prefs.getBoolean(GeneralValues.FACEBOOK_POST_ACTIVATED.getString(), false)) {
                FacebookPostTask facebook = new FacebookPostTask(QualifActivity.this);
                facebook.execute(getString(R.string.text_facebook_arrive_1) + " " + getString(R.string.text_facebook_arrive_2) + " " + cab + " " + getString(R.string.text_facebook_arrive_3) + " " + qualifToPublish + " " + getString(R.string.text_facebook_arrive_4), getString(R.string.text_facebook_arrive_6), getString(R.string.text_facebook_arrive_5),
                        getString(R.string.text_facebook_arrive_post_link), getString(R.string.text_facebook_arrive_post_picture));
                // The toast names only the networks actually posted to. With Twitter already
                // listed, Facebook is joined with the "and" string.
                if (toastMessage.isEmpty()) {
                    toastMessage = getString(R.string.text_publish_arrive_concat_1) + " " + getString(R.string.text_facebook);
                } else {
                    toastMessage += " " + getString(R.string.text_and) + " " + getString(R.string.text_facebook);
                }
            }
            // An empty message here means neither network was enabled, so a different toast
            // explains that there are no accounts to publish to.
            if (toastMessage.isEmpty()) {
                Toast message = Toast.makeText(getApplicationContext(), getString(R.string.text_accounts_to_publish_disabled), Toast.LENGTH_LONG);
                message.show();
            } else {
                Toast message = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG);
                message.show();
            }

            // The activity finishes right after the post tasks are started, whether or not any
            // posting was enabled.
            finish();
        }
    }

    /*
	 * OnClick Method on send request
	 */
    private class onClickSendQualif implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Sending goes ahead as soon as any one of the four ratings is non-zero. Only when all
            // four are zero is the user asked to confirm.
            if (valStateQualif != 0.0 || valCourtesyQualif != 0.0 || valDrivingQualif != 0.0 || valChargeQualif != 0.0) {
                // One of the values is distinct from 0.0 so the request could be sent
                sendAndShowNext();
            } else {
                // Ask user if he/she really wants to send all values in zero
                askZeroQualif();
            }
        }
    }

    /*
	 * AnimationListener when the dialog is fading out in the zero qualif dialog
	 */
    public class AnimListenerFadeOutDialogZeroQualif implements Animation.AnimationListener {

        /**
         * This is the navigation choice passed in by the yes or no button of the zero rating
         * dialog.
         */
        GeneralValues goToScreen;

        public AnimListenerFadeOutDialogZeroQualif(GeneralValues goToScreen) {
            this.goToScreen = goToScreen;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Removing the dialog and navigating are posted to the layout's queue, so the view
            // tree changes only after the animation callback has returned.
            findViewById(R.id.relative_layout_qualif).post(new Runnable() {

                @Override
                public void run() {
                    disableBack.setValue(false);
                    // Delete the dialog from the ViewGroup
                    ((RelativeLayout) findViewById(R.id.relative_layout_qualif))
                            .removeView(findViewById(R.id.relative_layout_dialog_want_zero_qualif));
                    // Only VAL_NAVIGATION_GO_TO_FINISH sends the rating.
                    // VAL_NAVIGATION_GO_TO_QUALIF just closes the dialog, and the user stays on
                    // the rating screen.
                    switch (goToScreen) {
                        case VAL_NAVIGATION_GO_TO_FINISH:
                            sendAndShowNext();
                            break;
                    }
                }
            });
        }

    }
    /*
     * AnimationListener when the dialog is fading out in the exit qualif dialog
     */
    public class AnimListenerFadeOutDialogExitQualif implements Animation.AnimationListener {

        /**
         * This is the navigation choice passed in by the yes or no button of the exit dialog.
         */
        GeneralValues goToScreen;

        public AnimListenerFadeOutDialogExitQualif(GeneralValues goToScreen) {
            this.goToScreen = goToScreen;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            findViewById(R.id.relative_layout_qualif).post(new Runnable() {

                @Override
                public void run() {
                    disableBack.setValue(false);
                    // Delete the dialog from the ViewGroup
                    ((RelativeLayout) findViewById(R.id.relative_layout_qualif))
                            .removeView(findViewById(R.id.relative_layout_dialog_want_to_exit_qualif));
                    // Only VAL_NAVIGATION_FINISH_QUALIF ends the activity, logging that the route
                    // ended without a rating. VAL_NAVIGATION_CANCEL_EXIT_QUALIF just closes the
                    // dialog.
                    switch (goToScreen) {
                        case VAL_NAVIGATION_FINISH_QUALIF:
                            mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_NEW_ROUTE.getString(), GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(), "button_finish_route_no_qualif", 0L);
                            finish();
                            break;
                    }
                }
            });
        }

    }

    /**
     * Shows the pending monitor requests when a notification broadcast is received
     */
    private class NotificationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("receive broadcast qualif");
            // disableBack is passed along, so the request monitor can lock and unlock back
            // navigation the same way this activity's own dialogs do.
            GeneralUtilities.showRequestMonitor(((ApplicationSecurity) getApplicationContext()).getUsersRequestList(), QualifActivity.this, R.id.relative_layout_qualif, disableBack, new MyBoolean(false));
        }
    }

    /**
     * This accessor exposes the tracker created in onCreate. It is null before onCreate has run.
     */
    public Tracker getmGaTracker(){
        return mGaTracker;
    }

}
