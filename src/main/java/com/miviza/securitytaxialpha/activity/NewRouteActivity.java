/*
 * Lets the user type a cab identifier, checks it, and runs a search task for that cab's ratings.
 * showQualifCab fills the rating rows and flips to the second slide, while cabNoQualif opens a
 * dialog whose fade-out chains into a dialog asking whether to add a friend monitor. Answering yes
 * opens MonitorSearchActivity for a result, and answering no creates the route at once;
 * onActivityResult creates the route with or without the chosen monitor, and startMapActivity
 * opens the map and closes this screen. The members share cabId, the disableBack flag that blocks
 * the back key while a dialog is shown, and wasPaused, which silences the notification receiver.
 * The receiver registered in onCreate is unregistered in onDestroy, which also cancels any tasks
 * that were started.
 */
package com.miviza.securitytaxialpha.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.miviza.securitytaxialpha.ApplicationSecurity;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.asynctask.CreateNewRouteTask;
import com.miviza.securitytaxialpha.asynctask.SearchCabQualifTask;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.listener.OnClickCloseDialogListener;
import com.miviza.securitytaxialpha.listener.OnClickGoFacebookListener;
import com.miviza.securitytaxialpha.listener.OnClickGoTwitterListener;
import com.miviza.securitytaxialpha.model.MyBoolean;
import com.miviza.securitytaxialpha.model.UserSecurity;
import com.miviza.securitytaxialpha.util.GeneralUtilities;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class NewRouteActivity extends Activity {
	/**
	 * Kept as fields so onDestroy can cancel them; each launch overwrites its field, so only the
	 * latest task held in each field gets cancelled.
	 */
	CreateNewRouteTask taskNewRoute, taskFromActivityResultMonitor, taskFromActivityResultNOMonitor;

	SearchCabQualifTask taskSearchCab;

	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	/**
	 * Holds the last identifier read by runSearchTask, upper-cased, and is reused when a route is
	 * created and when the map is opened; it stays empty until a search has run.
	 */
	private String cabId = "";
	/**
	 * Shared mutable flag that is true while a dialog covers the screen; onBackPressed ignores the
	 * back key while it is set, and the same object is handed to showRequestMonitor.
	 */
	private MyBoolean disableBack = new MyBoolean(false);
	
	/**
	 * Set when the monitor search screen is launched and cleared in onResume; while true, the
	 * notification receiver shows no request dialog over the other screen.
	 */
	boolean wasPaused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_route);

		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(getString(R.string.track_id));

		((LinearLayout) this.findViewById(R.id.layout_buttons_new_route))
				.setVisibility(View.INVISIBLE);
		((LinearLayout) this.findViewById(R.id.layout_buttons_new_route))
				.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(),
						R.anim.anim_flip_in_bottom_buttons));

		((ViewFlipper) this.findViewById(R.id.flipper_new_route)).addView(this
				.getLayoutInflater().inflate(R.layout.new_route_slide_1, null));
		((ViewFlipper) this.findViewById(R.id.flipper_new_route)).addView(this
				.getLayoutInflater().inflate(R.layout.new_route_slide_2, null));
		((ViewFlipper) this.findViewById(R.id.flipper_new_route))
				.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.anim_flipper_welcome_out));
		((ViewFlipper) this.findViewById(R.id.flipper_new_route))
				.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.anim_flipper_welcome_in));

		((ImageView) this.findViewById(R.id.img_search_cab))
				.setOnClickListener(new OnClickSearchQualifCab());
		((ImageView) this.findViewById(R.id.img_go_to_route))
				.setOnClickListener(new OnClickGoToMyRoute());

		// Registered for the whole life of the activity, including while it is paused, and paired
		// with the unregister call in onDestroy.
		this.registerReceiver(notificationReceiver, new IntentFilter(
				GeneralValues.VAL_BROADCAST_INTENT_NOTIFY.getString()));

		((Button) this.findViewById(R.id.button_twitter_new_route))
				.setOnClickListener(new OnClickGoTwitterListener(this));
		((Button) this.findViewById(R.id.button_facebook_new_route))
				.setOnClickListener(new OnClickGoFacebookListener(this));
		
		((EditText) this.findViewById(R.id.edit_text_input_cab_search))
		.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search; returning false for other
				// actions leaves them to default handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					runSearchTask();
					handled = true;
				}
				return handled;
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);
		// Sets the analytics dispatch period to 30 seconds each time the screen starts.
		GAServiceManager.getInstance().setDispatchPeriod(30);
		mGaTracker.sendView("create_new_route_view");
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * runs the asynctask {@code SearchCabQualifTask} with the cab id for search
	 */
	public void runSearchTask() {
		// The task object is built before validation, but it is executed only on the valid,
		// networked path below.
		taskSearchCab = new SearchCabQualifTask(this,
				JsonServiceHTTP.SERVICE_CAB_SEARCH);
		SharedPreferences prefs = getSharedPreferences(
				GeneralValues.SECURITYTAXY_PREFS.getString(),
				Context.MODE_PRIVATE);
		cabId = ((EditText) this
				.findViewById(R.id.edit_text_input_cab_search)).getText()
				.toString();
		String message = "";
		// Checks run in order and the first failure picks the message: an empty entry gets the
		// empty message, and a three-character entry that passes the character check gets the
		// length message.
		if (cabId.isEmpty()) {
			message = getApplicationContext().getString(
					R.string.error_message_empty_cab_id);
		} else if (!GeneralUtilities.checkAlphanumeric(cabId)) {
			message = getApplicationContext().getString(
					R.string.error_message_wrong_cab_id);
		} else if (cabId.length() < 4) {
			message = getApplicationContext().getString(
					R.string.error_message_cab_id_lenght);
		}
		// Upper-casing happens after validation, so an entry of "abc1" is sent and stored as
		// "ABC1".
		cabId = cabId.toUpperCase();
		if (!message.isEmpty()) {
			Toast toastMessage = Toast.makeText(getApplicationContext(),
					message, Toast.LENGTH_LONG);
			toastMessage.show();
		} else if (GeneralUtilities
				.isNetworkAvailable(getApplicationContext())) {
			// Arguments go in the order email, token, cab identifier; a missing preference yields
			// an empty string rather than null.
			String taskArgs[] = {
					prefs.getString(GeneralValues.USER_EMAIL.getString(), ""),
					prefs.getString(GeneralValues.USER_TOKEN.getString(), ""),
					cabId };
			taskSearchCab.execute(taskArgs);
		} else {
			Toast toastMessageData = Toast.makeText(
					getApplicationContext().getApplicationContext(),
					getApplicationContext().getString(
							R.string.error_no_data_connection),
					Toast.LENGTH_LONG);
			toastMessageData.show();
		}
	}

	/**
	 * shows the cab qualifications and flips to the slide with the results.
	 */
	public void showQualifCab(double general, double stateUsers, double state,
			double kindness, double driving, double amount) {
		// Each of the six ratings is rendered into its own layout, tagged with the matching JSON
		// key constant.
		GeneralUtilities.showQualif(general, (ViewGroup) this
				.findViewById(R.id.linear_layout_qualif_general),
				JsonServiceHTTP.VAR_IN_JSON_CAB_QUALIF_GENERAL);
		GeneralUtilities.showQualif(stateUsers, (ViewGroup) this
				.findViewById(R.id.linear_layout_user_state),
				JsonServiceHTTP.VAR_IN_JSON_CAB_QUALIF_STATE_USERS);
		GeneralUtilities
				.showQualif(
						state,
						(ViewGroup) this
								.findViewById(R.id.linear_layout_stats_vehicle_state),
						JsonServiceHTTP.VAR_IN_JSON_CAB_QUALIF_STATE);
		GeneralUtilities
				.showQualif(
						kindness,
						(ViewGroup) this
								.findViewById(R.id.linear_layout_stats_vehicle_courtesy),
						JsonServiceHTTP.VAR_IN_JSON_CAB_QUALIF_KINDNESS);
		GeneralUtilities
				.showQualif(
						driving,
						(ViewGroup) this
								.findViewById(R.id.linear_layout_stats_vehicle_driving),
						JsonServiceHTTP.VAR_IN_JSON_CAB_QUALIF_DRIVING);
		GeneralUtilities.showQualif(amount, (ViewGroup) this
				.findViewById(R.id.linear_layout_stats_vehicle_charge),
				JsonServiceHTTP.VAR_IN_JSON_CAB_QUALIF_AMOUNT);

		mGaTracker.sendView("cab_have_qualif_view");

		((TextView) this.findViewById(R.id.text_view_cab_id))
				.setText(cabId.toUpperCase());
		((ViewFlipper) this.findViewById(R.id.flipper_new_route)).showNext();

	}

	public void cabNoQualif() {

		// The back key is blocked before the dialog opens, and stays blocked until the fade-out
		// listener chain clears it.
		disableBack.setValue(true);
		
		View dialog = this.getLayoutInflater().inflate(R.layout.dialog_cab_no_qualif, null);
		// Closing this dialog fades it out with AnimListenerFadeOutDialogNoQualif, which then
		// opens the friend monitor question instead of returning to the search.
		dialog.findViewById(R.id.img_dialog_2).setOnClickListener(
				new OnClickCloseDialogListener(this,
						(ViewGroup)this.findViewById(R.id.relative_layout_dialog_no_qualif), new AnimListenerFadeOutDialogNoQualif(), R.id.frame_layout_dialog_bkg, R.id.layout_content));

		GeneralUtilities.openDialog(this, dialog,
				(ViewGroup) this.findViewById(R.id.relative_layout_new_route), R.id.frame_layout_dialog_bkg, R.id.layout_content);

		mGaTracker.sendView("cab_no_qualif_view");
	}

	/**
	 * starts {@code MyRouteMapActivity} with the route token, the monitor and
	 * the taximeter option, and closes this activity.
	 */
	public void startMapActivity(String tokenRoute, UserSecurity monitor) {
		Intent intent = new Intent(this, MyRouteMapActivity.class);
		intent.putExtra(GeneralValues.VAL_ROUTE_TOKEN.getString(), tokenRoute);
		intent.putExtra(GeneralValues.SERIALIZABLE_MONITOR.getString(), monitor);
		intent.putExtra(GeneralValues.VAL_CAB_ID.getString(), cabId);
		// The checkbox decides which taximeter value is passed, and only the checked case also
		// sends an analytics event.
		if (((CheckBox) this.findViewById(R.id.check_box_bogota)).isChecked()) {
			intent.putExtra(GeneralValues.TAXIMETER_USED.toString(),
					GeneralValues.VAL_TAXIMETER_BOGOTA_ON);
			mGaTracker.sendEvent(
					GeneralValues.TRACK_ANALYTICS_CATEG_NEW_ROUTE.getString(),
					GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
					"checkbox_taximeter_on", 0L);
		} else {
			intent.putExtra(GeneralValues.TAXIMETER_USED.toString(),
					GeneralValues.VAL_TAXIMETER_OFF);
		}
		startActivity(intent);
		// Finishing here means the back key from the map does not return to this screen.
		finish();
	}
	
	/**
	 * Runs when the no-ratings dialog finishes fading out, and replaces that dialog with the
	 * friend monitor question.
	 */
	public class AnimListenerFadeOutDialogNoQualif implements
	AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posting defers the view removal until after the animation callback returns, rather
			// than changing the hierarchy from inside it.
			findViewById(R.id.relative_layout_new_route).post(
					new Runnable() {
						@Override
						public void run() {
							
							// The flag is cleared and then set again at once, so the back key
							// stays blocked while one dialog is swapped for the other.
							disableBack.setValue(false);
							((RelativeLayout)findViewById(R.id.relative_layout_new_route))
							.removeView(findViewById(R.id.relative_layout_dialog_no_qualif));
							
							disableBack.setValue(true);
					
							View dialog = getLayoutInflater().inflate(R.layout.dialog_ask_for_friend_monitor, null);
				
							// Yes leads to the monitor search screen; no, set up below, creates
							// the route without a monitor.
							dialog.findViewById(R.id.img_yes).setOnClickListener(
									new OnClickCloseDialogListener(NewRouteActivity.this,
											(ViewGroup)findViewById(R.id.relative_layout_dialog_ask_friend), new AnimListenerFadeOutDialogSelectFriend(GeneralValues.VAL_NAVIGATION_GO_TO_FRIENDS), R.id.frame_layout_dialog_bkg, R.id.layout_content));
							
							dialog.findViewById(R.id.img_no).setOnClickListener(
									new OnClickCloseDialogListener(NewRouteActivity.this,
											(ViewGroup)findViewById(R.id.relative_layout_dialog_ask_friend), new AnimListenerFadeOutDialogSelectFriend(GeneralValues.VAL_NAVIGATION_GO_TO_MAP), R.id.frame_layout_dialog_bkg, R.id.layout_content));
							
							GeneralUtilities.openDialog(NewRouteActivity.this, dialog, (ViewGroup)findViewById(R.id.relative_layout_new_route), R.id.frame_layout_dialog_bkg, R.id.layout_content);
				
							
						}
					});
		}
	}

	/**
	 * Listener for view animation.
	 */
	public class AnimListenerFadeOutDialogSelectFriend implements
	AnimationListener {
		/**
		 * Chosen screen, either the friend search or the map; any other value falls to the default
		 * branch and does nothing after the dialog is removed.
		 */
		GeneralValues goToScreen;

		public AnimListenerFadeOutDialogSelectFriend(GeneralValues val) {
			goToScreen = val;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.relative_layout_new_route).post(
					new Runnable() {
						@Override
						public void run() {

							// The back key is unblocked before branching, so if the route task
							// fails to start, the user can still leave.
							disableBack.setValue(false);
							((RelativeLayout)findViewById(R.id.relative_layout_new_route))
							.removeView(findViewById(R.id.relative_layout_dialog_ask_friend));
							switch (goToScreen) {

							case VAL_NAVIGATION_GO_TO_MAP:
								mGaTracker
										.sendEvent(
												GeneralValues.TRACK_ANALYTICS_CATEG_NEW_ROUTE
														.getString(),
												GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS
														.getString(),
												"pre_route_monitoring_request_no",
												0L);
								// Without a network connection only a toast is shown and no route
								// is created; the dialog is already gone, so the user is back on
								// the search screen.
								if (GeneralUtilities
										.isNetworkAvailable(getApplicationContext())) {
									taskNewRoute = new CreateNewRouteTask(
											NewRouteActivity.this,
											JsonServiceHTTP.SERVICE_CREATE_NEW_ROUTE);
									String email = getSharedPreferences(
											GeneralValues.SECURITYTAXY_PREFS
													.getString(),
											Context.MODE_PRIVATE).getString(
											GeneralValues.USER_EMAIL
													.getString(), "");
									String token = getSharedPreferences(
											GeneralValues.SECURITYTAXY_PREFS
													.getString(),
											Context.MODE_PRIVATE).getString(
											GeneralValues.USER_TOKEN
													.getString(), "");
									// Sends the stored credentials with the upper-cased cabId from
									// the last search.
									taskNewRoute.execute(email, token, cabId);
								} else {
									Toast toastMessageData = Toast
											.makeText(
													getApplicationContext()
															.getApplicationContext(),
													getApplicationContext()
															.getString(
																	R.string.error_no_data_connection),
													Toast.LENGTH_LONG);
									toastMessageData.show();
								}
								break;

							case VAL_NAVIGATION_GO_TO_FRIENDS:
								Intent intent = new Intent(
										NewRouteActivity.this,
										MonitorSearchActivity.class);
								intent.putExtra(
										GeneralValues.VAL_CAB_ID.getString(),
										cabId);
								// The answer arrives in onActivityResult under this request code.
								startActivityForResult(
										intent,
										GeneralValues.VAL_CODE_REQUEST_SEARCH_FOR_MONITOR
												.getInteger());
								// Set right after the launch so that broadcasts arriving before
								// this screen resumes do not open dialogs over the monitor search.
								wasPaused = true;
								mGaTracker
										.sendEvent(
												GeneralValues.TRACK_ANALYTICS_CATEG_NEW_ROUTE
														.getString(),
												GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS
														.getString(),
												"pre_route_monitoring_request_yes",
												0L);
								break;
							default:
								break;
							}

						}
					});
		}
	}

	/**
	 * Runs the task for creating the new route when the monitor search
	 * returns, with the selected monitor if one was chosen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes are ignored.
		if (requestCode == GeneralValues.VAL_CODE_REQUEST_SEARCH_FOR_MONITOR
				.getInteger()) {
			switch (resultCode) {
			// An OK result carries the chosen monitor as a serializable extra, and the route task
			// is built with it.
			case Activity.RESULT_OK:
				UserSecurity monitor = (UserSecurity) data
						.getSerializableExtra(GeneralValues.SERIALIZABLE_MONITOR
								.getString());
				taskFromActivityResultMonitor = new CreateNewRouteTask(this,
						JsonServiceHTTP.SERVICE_CREATE_NEW_ROUTE, monitor);
				String email = getSharedPreferences(
						GeneralValues.SECURITYTAXY_PREFS.getString(),
						Context.MODE_PRIVATE).getString(
						GeneralValues.USER_EMAIL.getString(), "");
				String token = getSharedPreferences(
						GeneralValues.SECURITYTAXY_PREFS.getString(),
						Context.MODE_PRIVATE).getString(
						GeneralValues.USER_TOKEN.getString(), "");
				taskFromActivityResultMonitor.execute(email, token, cabId);
				break;

			// A cancelled result, which is also what Android returns when the user backs out of
			// the other screen, still creates the route, only without a monitor.
			case Activity.RESULT_CANCELED:
				taskFromActivityResultNOMonitor = new CreateNewRouteTask(this,
						JsonServiceHTTP.SERVICE_CREATE_NEW_ROUTE);
				String email2 = getSharedPreferences(
						GeneralValues.SECURITYTAXY_PREFS.getString(),
						Context.MODE_PRIVATE).getString(
						GeneralValues.USER_EMAIL.getString(), "");
				String token2 = getSharedPreferences(
						GeneralValues.SECURITYTAXY_PREFS.getString(),
						Context.MODE_PRIVATE).getString(
						GeneralValues.USER_TOKEN.getString(), "");
				taskFromActivityResultNOMonitor.execute(email2, token2, cabId);
				break;

			// Any other result code creates no route.
			default:
				break;
			}
		}

	}

	/*Receives the broadcast when notification is triggered*/
	NotificationBroadcastReceiver notificationReceiver = new NotificationBroadcastReceiver();
	
	/**
	 * 
	 * Broadcast receiver to get the intent called when service running on
	 * background receives a notification with users waiting for responses and
	 * shows a dialog to user with options
	 * 
	 */
	private class NotificationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the waiting users list as a dialog using the shared disableBack flag, except
			// while the monitor search screen is in front.
			if(!wasPaused){
				GeneralUtilities.showRequestMonitor(
						((ApplicationSecurity) getApplicationContext())
								.getUsersRequestList(), NewRouteActivity.this,
						R.id.relative_layout_new_route, disableBack, new MyBoolean(false));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While a dialog is open the back key is swallowed; otherwise it simply finishes the
		// activity.
		if(!disableBack.getValue()){
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag here lets notifications reach this screen again once it is back in
		// front.
		wasPaused = false;
		System.out.println("resume NewRouteActivity");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("pause NewRouteActivity");
	}

	@Override
	protected void onDestroy() {
		// Each task that was ever started is cancelled with interruption allowed, so no result is
		// delivered after the screen is gone.
		if (taskNewRoute != null) {
			taskNewRoute.cancel(true);
		}
		if (taskSearchCab != null) {
			taskSearchCab.cancel(true);
		}
		if (taskFromActivityResultMonitor != null) {
			taskFromActivityResultMonitor.cancel(true);
		}
		if (taskFromActivityResultNOMonitor != null) {
			taskFromActivityResultNOMonitor.cancel(true);
		}

		super.onDestroy();

		// Undoes the registration made in onCreate.
		this.unregisterReceiver(notificationReceiver);
	}
	/**
	 *Open dialog asking for a friend monitor
	 * 
	 */
	public class OnClickGoToMyRoute implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// The back key is blocked until one of the two answers is chosen and its fade-out
			// clears the flag.
			disableBack.setValue(true);
			
			View dialog = getLayoutInflater().inflate(R.layout.dialog_ask_for_friend_monitor, null);

			dialog.findViewById(R.id.img_yes).setOnClickListener(
					new OnClickCloseDialogListener(NewRouteActivity.this,
							(ViewGroup)findViewById(R.id.relative_layout_dialog_ask_friend), new AnimListenerFadeOutDialogSelectFriend(GeneralValues.VAL_NAVIGATION_GO_TO_FRIENDS), R.id.frame_layout_dialog_bkg, R.id.layout_content));
			
			dialog.findViewById(R.id.img_no).setOnClickListener(
					new OnClickCloseDialogListener(NewRouteActivity.this,
							(ViewGroup)findViewById(R.id.relative_layout_dialog_ask_friend), new AnimListenerFadeOutDialogSelectFriend(GeneralValues.VAL_NAVIGATION_GO_TO_MAP), R.id.frame_layout_dialog_bkg, R.id.layout_content));
			
			GeneralUtilities.openDialog(NewRouteActivity.this, dialog, (ViewGroup)findViewById(R.id.relative_layout_new_route), R.id.frame_layout_dialog_bkg, R.id.layout_content);

		}
	}
	
	/**
	 * launches the tasks for searching the cab
	 */
	public class OnClickSearchQualifCab implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The search icon shares the same validation and task path as the keyboard search
			// action.
			runSearchTask();
		}
	}
}
