/*
 * Runs a four-page settings screen: pages 0 and 1 each edit one "angel" contact (an active
 * checkbox plus name, mobile and email), page 2 turns Twitter and Facebook posting on or off, and
 * page 3 edits a favorites list with a server search. onCreate inflates the pages,
 * loadPreviousData fills them from SharedPreferences, GeneralUtilities and a GetFavoritesListTask,
 * and loadFavorites records listFromServer as the favorites baseline. screenState is a stack of
 * navigation states that onBackPressed pops, while disableBack blocks Back until a dialog or flip
 * animation ends. Saving compares the fields and favorites with the stored baselines, validates
 * the active angels, then passes the changed objects to a SavePitsPreferencesTask. Public methods
 * such as loadFavorites, showListOfPossibleFavorites, replaceFavoritesList, replaceAngelReference
 * and closeDialogAfterTask take results back into the screen.
 */
package com.miviza.securitytaxialpha.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.securitytaxialpha.ApplicationSecurity;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.adapter.CustomViewPagerAdapter;
import com.miviza.securitytaxialpha.adapter.ListFavoritesAdapter;
import com.miviza.securitytaxialpha.adapter.ListFavoritesSearchAdapter;
import com.miviza.securitytaxialpha.asynctask.GetFavoritesListTask;
import com.miviza.securitytaxialpha.asynctask.SavePitsPreferencesTask;
import com.miviza.securitytaxialpha.asynctask.SearchForFavoritesTask;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.listener.OnClickCloseDialogListener;
import com.miviza.securitytaxialpha.model.AngelSecurity;
import com.miviza.securitytaxialpha.model.MyBoolean;
import com.miviza.securitytaxialpha.model.UserSecurity;
import com.miviza.securitytaxialpha.util.GeneralUtilities;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Implements the showcase listener so that hiding the first-run tutorial animates the bottom
 * buttons in and records that the tutorial was seen.
 */
public class PitsActivity extends Activity implements	ShowcaseView.OnShowcaseEventListener {
	/**
	 * Analytics handles: the tracker built from R.string.track_id sends the on-screen time in
	 * onStop and the button events when changes are saved.
	 */
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	/**
	 * Opened in onCreate on the SECURITYTAXY_PREFS store; several methods open a local variable of
	 * the same name on the same store, which shadows this field inside them.
	 */
	SharedPreferences prefs;	
	/**
	 * Pager pages inflated in onCreate: slide1 is angel 1 (index 0), slide2 is angel 2 (index 1),
	 * slide3 holds the social checkboxes (index 2) and slide4 holds the favorites (index 3).
	 */
	private View slide1;
	private View slide2;
	private View slide3;
	private View slide4;
	/**
	 * True while a dialog or list animation is in progress; onBackPressed does nothing while it is
	 * set, and each fade or flip end listener clears it. It is a mutable holder so the same object
	 * can be handed to showRequestMonitor.
	 */
	private MyBoolean disableBack = new MyBoolean(false);
	/**
	 * Used as a stack: push and pop work at the head, and ROOT is added in onCreate and added
	 * again whenever a pop leaves the list empty, so pushed states always sit above ROOT.
	 */
	private LinkedList<GeneralValues> screenState = new LinkedList<GeneralValues>();
	/**
	 * Favorites baseline keyed by user id, filled by loadFavorites and replaced by
	 * replaceFavoritesList; checkFavoritesChange compares the adapter's live list against it.
	 */
	SparseArray<UserSecurity> listFromServer = new SparseArray<UserSecurity>();
	String supportType = "";
	/**
	 * Change flags written by evaluateAllChanges or by the bottom Save button; when Save comes
	 * from the confirm dialog, the flags from the evaluateAllChanges call that opened it are
	 * reused.
	 */
	boolean angel1Change = false;
	boolean angel2Change = false;
	boolean favoritesListChange = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts between
	 * those two calls.
	 */
	NotificationBroadcastReceiver notificationReceiver = new NotificationBroadcastReceiver();
	/**
	 * Saved angel values that checkAngel1Change and checkAngel2Change compare the fields against;
	 * loadPreviousData replaces each one when its angel is active, and replaceAngelReference
	 * replaces it after a save.
	 */
	AngelSecurity angel1Saved = new AngelSecurity(1);
	AngelSecurity angel2Saved = new AngelSecurity(2);
	/**
	 * Set when opening the contact picker switched the angel on, and used only to choose which
	 * analytics label a save of that angel sends.
	 */
	private boolean contactSelectedAgenda1 = false;
	private boolean contactSelectedAgenda2 = false;
	/**
	 * Start time in milliseconds taken in onStart; zero means onStart has not run and onStop sends
	 * no timing.
	 */
	private long timeCount = 0;

	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pits);
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(getString(R.string.track_id));

		prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(),
				Context.MODE_PRIVATE);
		// Bottom of the navigation stack; a Back press that pops it leads to evaluateAllChanges.
		screenState.add(GeneralValues.VAL_NAVIGATION_ROOT);

		LinearLayout layoutButtons = (LinearLayout) findViewById(R.id.layout_buttons_pits);
		// Hidden until it animates in: at once without the tutorial, else in onShowcaseViewHide.
		layoutButtons.setVisibility(View.INVISIBLE);

		// Titles and pages are added in the same order, so pager index 0 to 3 matches angel 1,
		// angel 2, social and favorites; setValuesOfAngel, OnclickTelephoneNumber and
		// onBackPressed rely on these indexes.
		ArrayList<View> listLayouts = new ArrayList<View>();
		ArrayList<String> titleLayouts = new ArrayList<String>();
		titleLayouts.add(getString(R.string.text_title_edit_angel_1));
		titleLayouts.add(getString(R.string.text_title_edit_angel_2));
		titleLayouts.add(getString(R.string.text_title_edit_social_pits));
		titleLayouts.add(getString(R.string.text_title_edit_favorites));
		slide1 = getLayoutInflater().inflate(
				R.layout.pits_gallery_slide_1_tab_1, null);
		slide2 = getLayoutInflater().inflate(
				R.layout.pits_gallery_slide_2_tab_1, null);
		slide3 = getLayoutInflater().inflate(
				R.layout.pits_gallery_slide_3_tab_1, null);
		slide4 = getLayoutInflater().inflate(
				R.layout.pits_layout_slide_2, null);

		((ImageView) slide1.findViewById(R.id.img_go_to_contacts_angel_1))
				.setOnClickListener(new OnClickOpenContactList());
		((ImageView) slide2.findViewById(R.id.img_go_to_contacts_angel_2))
				.setOnClickListener(new OnClickOpenContactList());

		// Only slide1 and slide2 get the contact-picker listener, so onActivityResult only runs
		// while an angel page is shown.
		listLayouts.add(slide1);
		listLayouts.add(slide2);
		listLayouts.add(slide3);
		listLayouts.add(slide4);
		// The adapter is handed the already inflated views, so every later findViewById on a slide
		// works on the same views the pager shows.
		ViewPager gallery = (ViewPager) findViewById(R.id.gallery_pits);
		gallery.setAdapter(new CustomViewPagerAdapter(listLayouts, titleLayouts));

		((ViewPager) findViewById(R.id.gallery_pits)).setCurrentItem(0);
		((PagerTabStrip) findViewById(R.id.pagerTab)).setTextColor(getResources().getColor(R.color.orange));
		((PagerTabStrip) findViewById(R.id.pagerTab)).setTabIndicatorColor(getResources().getColor(R.color.orange));
		((PagerTabStrip) findViewById(R.id.pagerTab)).setDrawFullUnderline(false);

		((ImageView) slide4.findViewById(R.id.img_search_fav))
				.setOnClickListener(new OnClickSearchListener());
		((ListView) slide4.findViewById(R.id.list_favorites))
				.setOnItemLongClickListener(new  OnItemLongClickFavoritesList());
		
		
		((EditText) slide4.findViewById(R.id.edit_text_search_fav))
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				    @Override
				    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				        	runSearchTask();
				            return true;
				        }
				        return false;
				    }
				});
		// The registration is paired with unregisterReceiver in onDestroy; a second onCreate for
		// the same instance would register it twice.
		registerReceiver(notificationReceiver, new IntentFilter(GeneralValues.VAL_BROADCAST_INTENT_NOTIFY.getString()));

		// Must run after the slides are inflated, because it reads and wires their checkboxes and
		// text fields.
		loadPreviousData();
		slide4.findViewById(R.id.text_close_list).setOnClickListener(new OnCLickCloseList());
		((Button) findViewById(R.id.button_save_changes)).setOnClickListener(new OnClickSaveChangesDialog(false));
		// A missing SHOWCASE_START_PITS key reads as true, so the tutorial runs on first use until
		// onShowcaseViewHide writes false; otherwise the buttons animate in at once.
		SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(),
				Context.MODE_PRIVATE); 
		if(prefs.getBoolean(GeneralValues.SHOWCASE_START_PITS.getString(), true)){
			startTutorial();
		}else layoutButtons.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_flip_in_bottom_buttons));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this); 
		// The dispatch period for this analytics library is in seconds, so queued hits go out
		// about every 30 seconds while the screen runs.
		GAServiceManager.getInstance().setDispatchPeriod(30);
        // Reset on every onStart, so each visible period is timed on its own even though onStop
        // leaves the elapsed value in this field.
        timeCount = System.currentTimeMillis();
	}
	@Override
	  protected void onStop() {
	    super.onStop();
	    // With onStart and onStop paired, a visit from 10,000 ms to 25,500 ms sends a timing of
	    // 15,500.
	    if(timeCount != 0){
	        // The time on screen is sent in milliseconds, as sendTiming takes it.
	        timeCount = (System.currentTimeMillis() - timeCount);
	    	mGaTracker.sendTiming(GeneralValues.TRACK_ANALYTICS_CATEG_PITS.getString(), timeCount,
					GeneralValues.TRACK_ANALYTICS_ACTION_USER_ON_SCREEN.getString(), "pits_view");
	    }
	    EasyTracker.getInstance().activityStop(this);
	  }

	/**
	 * Starts the favorites download and restores the angel and social pages from stored state; the
	 * order of listener wiring and setChecked calls decides which callbacks fire.
	 */
	private void loadPreviousData(){

		// The request carries the stored email and token, each defaulting to an empty string when
		// not stored; the task is given the loading layout of slide4.
		GetFavoritesListTask task = new GetFavoritesListTask(this,
				JsonServiceHTTP.SERVICE_GET_LIST_FAVORITES,(LinearLayout) slide4.findViewById(R.id.layout_loading_fav));
		task
		.execute(new String[] { prefs.getString(GeneralValues.USER_EMAIL.getString(), ""),
				prefs.getString(GeneralValues.USER_TOKEN.getString(), "") });

		SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(),
				Context.MODE_PRIVATE); 
		((CheckBox) slide1.findViewById(R.id.check_box_angel_active_1)).setOnCheckedChangeListener(new OnCLickCheckBoxAngel1());
		((CheckBox) slide2.findViewById(R.id.check_box_angel_active_2)).setOnCheckedChangeListener(new OnCLickCheckBoxAngel2());

		((CheckBox) slide1.findViewById(R.id.check_box_angel_active_1)).setChecked(prefs.getBoolean(GeneralValues.USER_ANGEL_ACTIVE_1.getString(), false));	
		((CheckBox) slide2.findViewById(R.id.check_box_angel_active_2)).setChecked(prefs.getBoolean(GeneralValues.USER_ANGEL_ACTIVE_2.getString(), false));	


		// The checkbox listeners are attached before setChecked, so restoring a true state enables
		// the fields through OnCLickCheckBoxAngel1. A checkbox fires its listener only when the
		// state changes, so the else branch turns focus off itself.
		if(((CheckBox) slide1.findViewById(R.id.check_box_angel_active_1)).isChecked()){
			// This becomes the baseline that checkAngel1Change compares the three fields against;
			// when angel 1 is inactive the field keeps the default AngelSecurity(1).
			angel1Saved = GeneralUtilities.readAngelSecurityFromStream(this, 1);
			((TextView) slide1.findViewById(R.id.edit_text_contact_name_angel_1)).setText(angel1Saved.getFullName());
			((TextView) slide1.findViewById(R.id.edit_text_mobile_angel_1)).setText(angel1Saved.getMobile());
			((TextView) slide1.findViewById(R.id.edit_text_mail_angel_1)).setText(angel1Saved.getEmail());
		}else{
			((TextView) slide1.findViewById(R.id.edit_text_contact_name_angel_1)).setFocusable(false);
			((TextView) slide1.findViewById(R.id.edit_text_mobile_angel_1)).setFocusable(false);
			((TextView) slide1.findViewById(R.id.edit_text_mail_angel_1)).setFocusable(false);
		}
		if(((CheckBox) slide2.findViewById(R.id.check_box_angel_active_2)).isChecked()){
			angel2Saved = GeneralUtilities.readAngelSecurityFromStream(this, 2);
			((TextView) slide2.findViewById(R.id.edit_text_contact_name_angel_2)).setText(angel2Saved.getFullName());
			((TextView) slide2.findViewById(R.id.edit_text_mobile_angel_2)).setText(angel2Saved.getMobile());
			((TextView) slide2.findViewById(R.id.edit_text_mail_angel_2)).setText(angel2Saved.getEmail());
		}else{
			((TextView) slide2.findViewById(R.id.edit_text_contact_name_angel_2)).setFocusable(false);
			((TextView) slide2.findViewById(R.id.edit_text_mobile_angel_2)).setFocusable(false);
			((TextView) slide2.findViewById(R.id.edit_text_mail_angel_2)).setFocusable(false);
		}

		// Both missing flags read as false. The social checkbox listeners are attached only after
		// these branches, so restoring a checked state here neither writes preferences nor opens a
		// login screen.
		boolean twitterReady = prefs.getBoolean(GeneralValues.TWITTER_READY_AUTH.getString(), false);
		boolean facebookReady = prefs.getBoolean(GeneralValues.FACEBOOK_READY_AUTH.getString(), false);


		// Before Twitter login the status text acts as a link to TwitterActivity; onNewIntent
		// removes that link once login has succeeded.
		if(!twitterReady){
			((TextView) slide3.findViewById(R.id.text_view_twitter_status)).setText(getText(R.string.text_login_twitter));
			slide3.findViewById(R.id.text_view_twitter_status).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PitsActivity.this,
							TwitterActivity.class);
					startActivity(intent);

				}
			});
		}
		else{
			if(prefs.getBoolean(GeneralValues.TWITTER_POST_ACTIVATED.getString(), false)){
				((CheckBox)  slide3.findViewById(R.id.check_twitter)).setChecked(true);
				((TextView) slide3.findViewById(R.id.text_view_twitter_status)).setText(getText(R.string.text_twitter_active));
			}else{
				((TextView) slide3.findViewById(R.id.text_view_twitter_status)).setText(getText(R.string.text_twitter_deactivated));
			}
		}
		// There is no Facebook status link; before login, ticking the Facebook checkbox starts the
		// login through OnClickCheckBoxFacebook.
		if(!facebookReady){
			((TextView) slide3.findViewById(R.id.text_view_facebook_status)).setText(getText(R.string.text_login_facebook));
		}	else{
			if(prefs.getBoolean(GeneralValues.FACEBOOK_POST_ACTIVATED.getString(), false)){
				((CheckBox)  slide3.findViewById(R.id.check_facebook)).setChecked(true);
				((TextView) slide3.findViewById(R.id.text_view_facebook_status)).setText(getText(R.string.text_facebook_active));
			}else{
				((TextView) slide3.findViewById(R.id.text_view_facebook_status)).setText(getText(R.string.text_facebook_deactivated));
			}
		}
		
		((CheckBox) slide3.findViewById(R.id.check_facebook)).setOnCheckedChangeListener(new OnClickCheckBoxFacebook());
		((CheckBox) slide3.findViewById(R.id.check_twitter)).setOnCheckedChangeListener(new OnClickCheckBoxTwitter());

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The extras must be present and carry the GeneralValues value naming the login flow that
		// came back; a switch on a null enum value throws NullPointerException.
		GeneralValues fromAuth = (GeneralValues) intent.getExtras().getSerializable(GeneralValues.VAL_ON_NEW_INTENT_FROM.getString());

		switch(fromAuth){
		case TWITTER_READY_AUTH:
			boolean twitterReady = prefs.getBoolean(GeneralValues.TWITTER_READY_AUTH.getString(), false);
			// setChecked(true) fires OnClickCheckBoxTwitter, which with the ready flag now true
			// stores TWITTER_POST_ACTIVATED as true as well.
			if(twitterReady){
				((TextView) slide3.findViewById(R.id.text_view_twitter_status)).setText(getText(R.string.text_twitter_active));
				((CheckBox)  slide3.findViewById(R.id.check_twitter)).setChecked(true);
				// Removes the login link, so tapping the status text no longer opens
				// TwitterActivity again.
				slide3.findViewById(R.id.text_view_twitter_status).setOnClickListener(null);
			}
			break;
		case FACEBOOK_READY_AUTH:

			boolean facebookReady = prefs.getBoolean(GeneralValues.FACEBOOK_READY_AUTH.getString(), false);
			// As in the Twitter case, checking the box goes through OnClickCheckBoxFacebook and
			// stores FACEBOOK_POST_ACTIVATED as true.
			if(facebookReady){
				((TextView) slide3.findViewById(R.id.text_view_facebook_status)).setText(getText(R.string.text_facebook_active));				
				((CheckBox)  slide3.findViewById(R.id.check_facebook)).setChecked(true);				
				slide3.findViewById(R.id.text_view_facebook_status).setOnClickListener(null);
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Sends the text of the favorites search field to the server with the stored email and token;
	 * the task gets the favorites ListView it is bound to.
	 */
	public void runSearchTask(){
		// The lookups go through the activity rather than slide4, which only works while slide4 is
		// attached to the pager.
		SearchForFavoritesTask task = new SearchForFavoritesTask(this,
				JsonServiceHTTP.SERVICE_USER_SEARCH_FOR_FAVORITES,(ListView) findViewById(R.id.relative_layout_slide_pits_2).findViewById(R.id.list_favorites));
		String email = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(),
				Context.MODE_PRIVATE).getString(GeneralValues.USER_EMAIL.getString(), "");
		String token = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(),
				Context.MODE_PRIVATE).getString(GeneralValues.USER_TOKEN.getString(), "");
		String filterText = ((EditText) findViewById(R.id.edit_text_search_fav)).getText().toString();
		// An empty filter sends no request at all; the task created above is then dropped without
		// running.
		if(!filterText.isEmpty()){
			task
			.execute(new String[] { email,
					token,filterText });
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the contact picker's request code is handled; resultCode is not checked, so a
		// cancelled pick is caught only by the null data test.
		if (requestCode == GeneralValues.VAL_CODE_PICK_CONTACT.getInteger().intValue()) {
			if (data != null) {
				Uri uri = data.getData();
				// Queries the picked contact URI; the _ID and display name are read from the first
				// row.
				Cursor cursor = managedQuery(uri, null, null, null, null);
				if (cursor.moveToFirst()) {
					String name = "";
					String email = "";
					String mobile = "";
					String id = "";
					if (cursor.getString(cursor
							.getColumnIndexOrThrow(ContactsContract.Contacts._ID)) != null) {
						id = cursor
								.getString(cursor
										.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
					}
					if (cursor.getString(cursor
							.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) != null)
						name = cursor
						.getString(cursor
								.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					// Both lookups use the contact id; an empty id matches no rows and gives empty
					// lists.
					ArrayList<String> numbers = getMobileNumbers(id);
					ArrayList<String> emails = getEmail(id);
					// With two or more numbers the user picks one in a dialog: name and email are
					// filled now with an empty mobile, and OnclickTelephoneNumber fills the mobile
					// later. For example, a contact with a mobile and a work mobile opens a
					// two-row dialog.
					if (numbers.size() > 1) {
						loadDialogSelectData(numbers);
					} else if (!numbers.isEmpty()) {
						// split takes a regular expression in which a bare | is alternation, so
						// the pipe is escaped; index 1 is the number part of "label|number".
						mobile = numbers.get(0).split("\\|")[1];
					}
					if(!emails.isEmpty()){
						email = emails.get(0);
					}

					// A contact is accepted only with both id and name; otherwise a toast is shown
					// and the current angel's three fields are cleared.
					if (!id.isEmpty() && !name.isEmpty()) {

						setValuesOfAngel(name, mobile, email);

					} else {
						Toast toastMessage= Toast.makeText(
								getApplicationContext(),
								getApplicationContext()
								.getString(R.string.error_message_angel_unreadable),
								Toast.LENGTH_LONG);
						toastMessage.show();
						setValuesOfAngel("", "","");
					}
				} else {
					Toast toastMessage= Toast.makeText(getApplicationContext(),
							getApplicationContext()
							.getString(R.string.error_message_angel_unreadable),
							Toast.LENGTH_LONG);
					toastMessage.show();
					setValuesOfAngel("", "","");
				}
			} 
		}
	}

	/**
	 * Builds one clickable row per "label|number" entry inside the select dialog, with the label
	 * as subtitle and the number as content.
	 */
	private void loadDialogSelectData(ArrayList<String> phones){
		View view = getLayoutInflater().inflate(R.layout.dialog_select_from_many, null);
		for(String phone : phones){
			String[] subStrings = phone.split("\\|");
			View rowView = getLayoutInflater().inflate(R.layout.row_phone, null);
			((TextView) rowView.findViewById(R.id.text_view_subtitle)).setText(subStrings[0]);
			((TextView) rowView.findViewById(R.id.text_view_content)).setText(subStrings[1]);
			((LinearLayout) view.findViewById(R.id.layout_rows)).addView(rowView);
			rowView.setOnClickListener(new  OnclickTelephoneNumber());
		}
		// Pushed before the dialog opens, so a Back press closes this dialog instead of leaving
		// the screen; OnclickTelephoneNumber pops it when a row is picked.
		screenState.push(GeneralValues.VAL_NAVIGATION_DIALOG_SEL_PHONE);
		GeneralUtilities.openDialog(this, view, (ViewGroup) findViewById(R.id.relative_layout_pits), R.id.frame_layout_dialog_bkg, R.id.layout_dialog_select_from);
	}

	/**
	 * Closes the select dialog and copies the tapped row's number into the mobile field of the
	 * angel page now shown: index 0 goes to angel 1, any other index to angel 2.
	 */
	private class OnclickTelephoneNumber implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			OnClickCloseDialogListener listenerCloseDialog = new OnClickCloseDialogListener(PitsActivity.this, (ViewGroup) findViewById(R.id.relative_layout_pits),  new AnimListenerFadeOutDialogSelectNumber(),
					R.id.frame_layout_dialog_bkg, R.id.layout_dialog_select_from);
			listenerCloseDialog.onClick(v);
			String number = ((TextView) v.findViewById(R.id.text_view_content)).getText().toString();
			if (((ViewPager) findViewById(R.id.gallery_pits)).getCurrentItem() == 0) {
				((TextView) findViewById(R.id.edit_text_mobile_angel_1)).setText(number);
			} else {
				((TextView) findViewById(R.id.edit_text_mobile_angel_2)).setText(number);
			}
			// Removes the SEL_PHONE state pushed by loadDialogSelectData, which is at the head of
			// the stack.
			screenState.pop();
		}
	}

	/**
	 * Page 0 fills angel 1 and every other page fills angel 2; the picker is only opened from
	 * pages 0 and 1, so in practice this is angel 2.
	 */
	private void setValuesOfAngel(String name, String number, String mail) {
		if (((ViewPager) findViewById(R.id.gallery_pits)).getCurrentItem() == 0) {
			((TextView) findViewById(R.id.edit_text_contact_name_angel_1)).setText(name);
			((TextView) findViewById(R.id.edit_text_mobile_angel_1)).setText(number);
			((TextView) findViewById(R.id.edit_text_mail_angel_1)).setText(mail);
		} else {
			((TextView) findViewById(R.id.edit_text_contact_name_angel_2)).setText(name);
			((TextView) findViewById(R.id.edit_text_mobile_angel_2)).setText(number);
			((TextView) findViewById(R.id.edit_text_mail_angel_2)).setText(mail);
		}
	}

	// Each entry is stored as "label|number"
	private ArrayList<String> getMobileNumbers(String id) {
		// Reads the number and type of every phone row for the contact; a null cursor gives an
		// empty list.
		ArrayList<String> numbers = new ArrayList<String>();
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE };
		Cursor pCur = managedQuery(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
				new String[] { String.valueOf(id) }, null);
		if (pCur != null) {

			String number = "";
			int type = 0;
			while (pCur.moveToNext()) {
				number = pCur
						.getString(pCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				type = pCur
						.getInt(pCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				// Numbers shorter than the length held by VAL_NUMBER_LENGTH_COL are skipped, so a
				// contact whose numbers are all short yields an empty list and an empty mobile.
				if (number.length() >= GeneralValues.VAL_NUMBER_LENGTH_COL.getInteger().intValue()) {
					// Only TYPE_MOBILE and TYPE_WORK_MOBILE get their own label; every other type,
					// such as home or work, is labelled with text_mobile_other.
					switch (type) {
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
						numbers.add(getApplicationContext().getString(
								R.string.text_mobile)
								+ "|" + number);
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
						numbers.add(getApplicationContext().getString(
								R.string.text_mobile_office)
								+ "|" + number);
						break;
					default:
						numbers.add(getApplicationContext().getString(
								R.string.text_mobile_other)
								+ "|" + number);
					}
				}
			}
		}
		return numbers;
	}

	/**
	 * Collects every email address of the contact in cursor order; onActivityResult uses only the
	 * first, and a null cursor gives an empty list.
	 */
	private ArrayList<String> getEmail(String id) {
		ArrayList<String> emails = new ArrayList<String>();
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Email.DATA,
				ContactsContract.CommonDataKinds.Email.TYPE };
		Cursor pCur = managedQuery(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
				new String[] { String.valueOf(id) }, null);
		if (pCur != null) {

			String email = "";
			int type = 0;
			while (pCur.moveToNext()) {
				email = pCur
						.getString(pCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				type = pCur
						.getInt(pCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
				emails.add(email);
				switch (type) {
				default:
				}
			}
		}
		return emails;
	}

	/**
	 * Copies each entry into listFromServer under its id, which merges with any earlier baseline.
	 * The adapter gets the given array itself, so later edits change that array but not the
	 * separate baseline.
	 */
	public void loadFavorites(SparseArray<UserSecurity> list){
		int length = list.size();
		for(int d = 0; d < length; d++){
			listFromServer.put(list.valueAt(d).getId(), list.valueAt(d));
		}
		((ListView) slide4.findViewById(R.id.relative_layout_slide_pits_2).findViewById(R.id.list_favorites)).setAdapter(new ListFavoritesAdapter(this, list));
	}

	/**
	 * Puts the retry component at index 0 of the favorites frame; the retry button takes index 0
	 * out again and starts a new GetFavoritesListTask with the stored email and token.
	 */
	public void showRetryFavorites(){
		((FrameLayout) slide4.findViewById(R.id.frame_layout_for_list_favorites)).addView(getLayoutInflater().inflate(R.layout.component_get_favorites,null),
				0);
		((Button) slide4.findViewById(R.id.layout_component_get_favorites).findViewById(R.id.button_retry_favorites)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((FrameLayout)slide4.findViewById(R.id.frame_layout_for_list_favorites)).removeViewAt(0);		
				GetFavoritesListTask task = new GetFavoritesListTask(PitsActivity.this,
						JsonServiceHTTP.SERVICE_GET_LIST_FAVORITES,(LinearLayout) slide4.findViewById(R.id.layout_loading_fav));
				task
				.execute(new String[] { prefs.getString(GeneralValues.USER_EMAIL.getString(), ""),
						prefs.getString(GeneralValues.USER_TOKEN.getString(), "") });  

			}
		});

	}

	/**
	 * Shows a new set of search results. If the result panel is on screen, it is flipped out first
	 * and AnimListenerFlipOutListForNewSearch calls this method again once it is hidden, so the
	 * second call takes the fill branch or the no-match toast.
	 */
	public void showListOfPossibleFavorites(SparseArray<UserSecurity> list){
		if(findViewById(R.id.frame_layout_for_list_results).isShown()){
			slide4.findViewById(R.id.linear_layout_list_results).startAnimation( AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.anim_flip_out_top_layout));
			slide4.findViewById(R.id.linear_layout_list_results).getAnimation().setAnimationListener(new AnimListenerFlipOutListForNewSearch(list));
		}else if(list.size()>0){
			((ListView) slide4.findViewById(R.id.relative_layout_slide_pits_2).findViewById(R.id.list_results)).setAdapter
			(new ListFavoritesSearchAdapter(this, list, R.layout.row_contact_search));
			((ListView) slide4.findViewById(R.id.relative_layout_slide_pits_2).findViewById(R.id.list_results))
			.setOnItemClickListener(new OnItemClickFromFavoritesResultList());
			((FrameLayout) slide4.findViewById(R.id.relative_layout_slide_pits_2).findViewById(R.id.frame_layout_for_list_results)).setVisibility(View.VISIBLE);
			// The animation is attached but not started, and a freshly loaded animation with no
			// start time plays from the view's next draw.
			slide4.findViewById(R.id.relative_layout_slide_pits_2).findViewById(R.id.linear_layout_list_results).setAnimation(
					AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_flip_in_top_layout));
			// Popped by onBackPressed, or dropped by closeListResults when Back has not.
			screenState.push(GeneralValues.VAL_NAVIGATION_PITS_SEARCH_RESULT);
		}else{
			Toast toastMessage = Toast.makeText(
					getApplicationContext(),
					getString(R.string.text_message_no_matches_found), Toast.LENGTH_LONG);
			toastMessage.show();
		}
	}

	/**
	 * Makes the adapter's current favorites the new baseline, so the saved state no longer counts
	 * as a change; clone gives a separate array, so later adapter edits do not alter the baseline.
	 */
	public void replaceFavoritesList(){
		SparseArray<UserSecurity> listNew = 
				((ListFavoritesAdapter) ((ListView) slide4.findViewById(R.id.relative_layout_slide_pits_2).findViewById(R.id.list_favorites)).getAdapter()).getList();
		listFromServer = listNew.clone();
	}

	/**
	 * An inner id of 1 replaces the angel 1 baseline and any other id replaces angel 2, so
	 * checkAngel1Change and checkAngel2Change compare against the saved values.
	 */
	public void replaceAngelReference(AngelSecurity toReplace){
		if (toReplace.getInnerId() == 1) {
			angel1Saved = toReplace;
		} else {
			angel2Saved = toReplace;
		}
	}
	
	/**
	 * Before Facebook login, ticking the box unticks it and starts FacebookActivity with
	 * FB_LOGIN_SIGNUP under the FB_ACTION key. After login, the box state is written to
	 * FACEBOOK_POST_ACTIVATED and shown in the status text.
	 */
	private class OnClickCheckBoxFacebook implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(),
					Context.MODE_PRIVATE); 
			boolean facebookReady = prefs.getBoolean(GeneralValues.FACEBOOK_READY_AUTH.getString(), false);
			SharedPreferences.Editor editor = prefs.edit();
			if(!facebookReady){
				buttonView.setChecked(false);
				Intent intent = new Intent(PitsActivity.this,
						FacebookActivity.class);
				// The key is made with toString() on the enum, not getString(), so the receiving
				// activity has to read it under the same form.
				intent.putExtra(GeneralValues.FB_ACTION.toString(), GeneralValues.FB_LOGIN_SIGNUP);
				startActivity(intent);						
			}else if(isChecked){
				((TextView) slide3.findViewById(R.id.text_view_facebook_status)).setText(getText(R.string.text_facebook_active));
				editor.putBoolean(GeneralValues.FACEBOOK_POST_ACTIVATED.getString(), true);
				// commit writes synchronously, so the stored flag already matches the box when the
				// next read happens.
				editor.commit();
			}else{
				((TextView) slide3.findViewById(R.id.text_view_facebook_status)).setText(getText(R.string.text_facebook_deactivated));
				editor.putBoolean(GeneralValues.FACEBOOK_POST_ACTIVATED.getString(), false);
				editor.commit();
			}

		}

	}
	
	/**
	 * Same rules as the Facebook listener: before Twitter login the box is unticked and
	 * TwitterActivity opens; after login the state is stored in TWITTER_POST_ACTIVATED and shown
	 * in the status text.
	 */
	private class OnClickCheckBoxTwitter implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(),
					Context.MODE_PRIVATE); 
			boolean twitterReady = prefs.getBoolean(GeneralValues.TWITTER_READY_AUTH.getString(), false);
			SharedPreferences.Editor editor = prefs.edit();
			if(!twitterReady){
				buttonView.setChecked(false);
				Intent intent = new Intent(PitsActivity.this,
						TwitterActivity.class);
				startActivity(intent);		
			}else if(isChecked){
				((TextView) slide3.findViewById(R.id.text_view_twitter_status)).setText(getText(R.string.text_twitter_active));
				editor.putBoolean(GeneralValues.TWITTER_POST_ACTIVATED.getString(), true);					
				editor.commit();
			}else{
				((TextView) slide3.findViewById(R.id.text_view_twitter_status)).setText(getText(R.string.text_twitter_deactivated));
				editor.putBoolean(GeneralValues.TWITTER_POST_ACTIVATED.getString(), false);
				editor.commit();
			}
										
		}

	}


	/**
	 * The search icon checks for a network connection before searching and shows a toast without
	 * one; the keyboard's search action calls runSearchTask directly without this check.
	 */
	private class OnClickSearchListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(GeneralUtilities.isNetworkAvailable(getApplicationContext())){
				runSearchTask();
			}else{
				Toast toastMessageData= Toast.makeText(
						getApplicationContext().getApplicationContext(),
						getApplicationContext().getString(R.string.error_no_data_connection),
						Toast.LENGTH_LONG);
				toastMessageData.show();						
			}
		}
	}

	/**
	 * Checking makes the three angel 1 fields editable. Unchecking empties and locks them, so a
	 * later checkAngel1Change compares empty strings with the saved values when the saved state is
	 * also inactive.
	 */
	private class OnCLickCheckBoxAngel1 implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
				((TextView) slide1.findViewById(R.id.edit_text_contact_name_angel_1)).setFocusableInTouchMode(true);
				((TextView) slide1.findViewById(R.id.edit_text_mobile_angel_1)).setFocusableInTouchMode(true);
				((TextView) slide1.findViewById(R.id.edit_text_mail_angel_1)).setFocusableInTouchMode(true);
				((TextView) slide1.findViewById(R.id.edit_text_contact_name_angel_1)).setEnabled(true);
				((TextView) slide1.findViewById(R.id.edit_text_mobile_angel_1)).setEnabled(true);
				((TextView) slide1.findViewById(R.id.edit_text_mail_angel_1)).setEnabled(true);
			}else{
				((TextView) slide1.findViewById(R.id.edit_text_contact_name_angel_1)).setText("");
				((TextView) slide1.findViewById(R.id.edit_text_mobile_angel_1)).setText("");
				((TextView) slide1.findViewById(R.id.edit_text_mail_angel_1)).setText("");
				((TextView) slide1.findViewById(R.id.edit_text_contact_name_angel_1)).setFocusable(false);
				((TextView) slide1.findViewById(R.id.edit_text_mobile_angel_1)).setFocusable(false);
				((TextView) slide1.findViewById(R.id.edit_text_mail_angel_1)).setFocusable(false);
				((TextView) slide1.findViewById(R.id.edit_text_contact_name_angel_1)).setEnabled(false);
				((TextView) slide1.findViewById(R.id.edit_text_mobile_angel_1)).setEnabled(false);
				((TextView) slide1.findViewById(R.id.edit_text_mail_angel_1)).setEnabled(false);
			}
		}

	}
	
	/**
	 * Same behaviour as OnCLickCheckBoxAngel1, applied to the three angel 2 fields on slide2.
	 */
	private class OnCLickCheckBoxAngel2 implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
				((TextView) slide2.findViewById(R.id.edit_text_contact_name_angel_2)).setFocusableInTouchMode(true);
				((TextView) slide2.findViewById(R.id.edit_text_mobile_angel_2)).setFocusableInTouchMode(true);
				((TextView) slide2.findViewById(R.id.edit_text_mail_angel_2)).setFocusableInTouchMode(true);
				((TextView) slide2.findViewById(R.id.edit_text_contact_name_angel_2)).setEnabled(true);
				((TextView) slide2.findViewById(R.id.edit_text_mobile_angel_2)).setEnabled(true);
				((TextView) slide2.findViewById(R.id.edit_text_mail_angel_2)).setEnabled(true);
			}else{
				((TextView) slide2.findViewById(R.id.edit_text_contact_name_angel_2)).setText("");
				((TextView) slide2.findViewById(R.id.edit_text_mobile_angel_2)).setText("");
				((TextView) slide2.findViewById(R.id.edit_text_mail_angel_2)).setText("");
				((TextView) slide2.findViewById(R.id.edit_text_contact_name_angel_2)).setFocusable(false);
				((TextView) slide2.findViewById(R.id.edit_text_mobile_angel_2)).setFocusable(false);
				((TextView) slide2.findViewById(R.id.edit_text_mail_angel_2)).setFocusable(false);
				((TextView) slide2.findViewById(R.id.edit_text_contact_name_angel_2)).setEnabled(false);
				((TextView) slide2.findViewById(R.id.edit_text_mobile_angel_2)).setEnabled(false);
				((TextView) slide2.findViewById(R.id.edit_text_mail_angel_2)).setEnabled(false);
			}
		}

	}

	/**
	 * Tapping a search result toggles its checkbox and adds the user to the favorites adapter's
	 * list or takes the user out of it by id, then refreshes that list.
	 */
	private class OnItemClickFromFavoritesResultList implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			CheckBox check = (CheckBox) view.findViewById(R.id.check_box_selected);
			UserSecurity user = (UserSecurity) parent.getItemAtPosition(position);
			if(check.isChecked()){
				check.setChecked(false);
				((ListFavoritesAdapter) ((ListView) slide4.findViewById(R.id.relative_layout_slide_pits_2).findViewById(R.id.list_favorites)).getAdapter()).getList().remove(user.getId());
			}else{			
				// SparseArray.append puts the entry under the user's id, so an id already in the
				// list is overwritten instead of added twice.
				check.setChecked(true);
				((ListFavoritesAdapter) ((ListView) slide4.findViewById(R.id.relative_layout_slide_pits_2).findViewById(R.id.list_favorites)).getAdapter()).getList().append(user.getId(),user);
			}
			((ListFavoritesAdapter) ((ListView) slide4.findViewById(R.id.relative_layout_slide_pits_2).findViewById(R.id.list_favorites)).getAdapter()).notifyDataSetChanged();
		}
	}
	/**
	 * A long press on a favorite closes any open search panel, blocks Back and opens a confirm
	 * dialog for that user. Cancel fades the dialog out, which clears disableBack, and Yes goes to
	 * OnClickDeleteFavorite.
	 */
	private class OnItemLongClickFavoritesList implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(findViewById(R.id.frame_layout_for_list_results).isShown()){
				findViewById(R.id.linear_layout_list_results).startAnimation( AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.anim_flip_out_top_layout));
				findViewById(R.id.linear_layout_list_results).getAnimation().setAnimationListener(new AnimListenerFlipOutList());
			}
			disableBack.setValue(true);
			UserSecurity user = (UserSecurity) parent.getItemAtPosition(position);
			View deleteView = getLayoutInflater().inflate(R.layout.dialog_want_to_edit_favorite, null);
			((TextView) deleteView.findViewById(R.id.text_view_name_delete)).setText(user.getFullName());
			((TextView) deleteView.findViewById(R.id.text_view_email_delete)).setText(user.getEmail());
			deleteView.findViewById(R.id.button_cancel).setOnClickListener(
					new OnClickCloseDialogListener(PitsActivity.this, (ViewGroup) findViewById(R.id.relative_layout_pits),  new AnimListenerFadeOutDialogEditFavorite(),
							R.id.frame_layout_dialog_bkg, R.id.layout_dialog_want_to_edit_fav));
			deleteView.findViewById(R.id.button_yes).setOnClickListener(new OnClickDeleteFavorite(user));
			GeneralUtilities.openDialog(PitsActivity.this, deleteView, (ViewGroup) findViewById(R.id.relative_layout_pits), R.id.frame_layout_dialog_bkg, R.id.layout_dialog_want_to_edit_fav);
			// Returning false leaves the long press unconsumed.
			return false;
		}

	}

	/**
	 * Removes the chosen user from the adapter's list by id and closes the confirm dialog; the
	 * baseline is untouched, so checkFavoritesChange then reports a change.
	 */
	private class OnClickDeleteFavorite implements View.OnClickListener{
		UserSecurity user;
		public OnClickDeleteFavorite(UserSecurity user) {
			this.user = user;
		}		
		@Override
		public void onClick(View v) {
			((ListFavoritesAdapter) ((ListView) findViewById(R.id.relative_layout_slide_pits_2).findViewById(R.id.list_favorites)).getAdapter()).getList().remove(user.getId());
			((ListFavoritesAdapter) ((ListView) findViewById(R.id.relative_layout_slide_pits_2).findViewById(R.id.list_favorites)).getAdapter()).notifyDataSetChanged();
			GeneralUtilities.closeDialog(PitsActivity.this, new AnimListenerFadeOutDialogEditFavorite(),
					R.id.frame_layout_dialog_bkg, R.id.layout_dialog_want_to_edit_fav);

		}
	}

	/**
	 * Compares the adapter's id keys with the baseline. For example, baseline {5, 9} against {5,
	 * 12} has equal sizes, but key 12 is missing from the baseline, so the result is true; {5}
	 * against {5, 9} differs in size and is also true.
	 */
	private boolean checkFavoritesChange(){
		boolean listChanged = false;
		try{
			// Before loadFavorites has set an adapter, getAdapter returns null, getList throws,
			// and the empty catch leaves the result false.
			SparseArray<UserSecurity> listNew = 
					((ListFavoritesAdapter) ((ListView) slide4.findViewById(R.id.relative_layout_slide_pits_2).findViewById(R.id.list_favorites)).getAdapter()).getList();
			if (listNew.size() == 0 && listFromServer.size() == 0) {
				listChanged = false;
			} else if (listNew.size() == 0 && listFromServer.size() > 0) {
				listChanged = true;
			} else if (listNew.size() > 0 && listFromServer.size() == 0) {
				listChanged = true;
			} else if (listNew.size() == listFromServer.size()) {
				int sizeNewList = listNew.size();
				for (int p = 0; p < sizeNewList; p++) {
					if (listFromServer.get(listNew.keyAt(p)) == null) {
						listChanged = true;
						break;
					}
				}
			} else {
				listChanged = true;
			}
		}catch(Exception ex){}
		return listChanged;
	}

	/**
	 * Returns true at once when the checkbox state differs from the stored USER_ANGEL_ACTIVE_1
	 * flag; otherwise it compares name, mobile and email with angel1Saved in that order and stops
	 * at the first difference.
	 */
	public boolean checkAngel1Change() {
		boolean changed = true;
		
		boolean angel1StateSaved = prefs.getBoolean(GeneralValues.USER_ANGEL_ACTIVE_1.getString(), false);
		if(((CheckBox) slide1.findViewById(R.id.check_box_angel_active_1)).isChecked() == angel1StateSaved){
			String name1 = ((TextView) slide1.findViewById(R.id.edit_text_contact_name_angel_1)).getText()
					.toString();
			String phone1 = ((TextView) slide1.findViewById(R.id.edit_text_mobile_angel_1)).getText()
					.toString();
			String mail1 = ((TextView) slide1.findViewById(R.id.edit_text_mail_angel_1)).getText()
					.toString();
	
			String[] newPossibleVals = new String[] { name1, phone1,mail1 };
			String[] savedValues = new String[] { angel1Saved.getFullName(),
					angel1Saved.getMobile(),angel1Saved.getEmail() };
	
			int theLength = newPossibleVals.length;
			changed = false;
			// Comparison is exact: a saved name "Ana" against a field holding "Ana " gives a
			// non-zero compareTo and counts as changed.
			for (int f = 0; (!changed) && (f < theLength); f++) {
				if (newPossibleVals[f].compareTo(savedValues[f]) == 0) {
					continue;
				} else {
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * Same rule as checkAngel1Change, using USER_ANGEL_ACTIVE_2, slide2's fields and angel2Saved.
	 */
	public boolean checkAngel2Change() {
		boolean changed = true;
		boolean angel2StateSaved = prefs.getBoolean(GeneralValues.USER_ANGEL_ACTIVE_2.getString(), false);
		if(((CheckBox) slide2.findViewById(R.id.check_box_angel_active_2)).isChecked() == angel2StateSaved){
			String name2 = ((TextView) slide2.findViewById(R.id.edit_text_contact_name_angel_2)).getText()
					.toString();
			String phone2 = ((TextView) slide2.findViewById(R.id.edit_text_mobile_angel_2)).getText()
					.toString();
			String mail2 = ((TextView) slide2.findViewById(R.id.edit_text_mail_angel_2)).getText()
					.toString();
	
			String[] newPossibleVals = new String[] { name2,phone2, mail2 };
			String[] savedValues = new String[] { angel2Saved.getFullName(),
					angel2Saved.getMobile(),angel2Saved.getEmail() };
	
			int theLength = newPossibleVals.length;
			changed = false;
			for (int f = 0; (!changed) && (f < theLength); f++) {
				if (newPossibleVals[f].compareTo(savedValues[f]) == 0) {
					continue;
				} else {
					changed = true;
				}
			}
		}
		return changed;
	}


	private class OnCLickCloseList implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			closeListResults();
		}
	}

	/**
	 * Flips the result panel out, re-enables back and drops the search-result state.
	 */
	private void closeListResults(){
		slide4.findViewById(R.id.linear_layout_list_results).startAnimation( AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.anim_flip_out_top_layout));
		slide4.findViewById(R.id.linear_layout_list_results).getAnimation().setAnimationListener(new AnimListenerFlipOutList());
		// Back is allowed again as soon as the flip starts; AnimListenerFlipOutList clears the
		// flag a second time when the animation ends.
		disableBack.setValue(false);
		// remove drops the first matching state and does nothing if onBackPressed has already
		// popped it.
		screenState.remove(GeneralValues.VAL_NAVIGATION_PITS_SEARCH_RESULT);
	}

	/**
	 * Opens the system contact picker for the angel page shown and, if that angel is inactive,
	 * checks its box so the fields are editable when the result arrives; the flag it sets chooses
	 * the agenda analytics label on save.
	 */
	private class OnClickOpenContactList implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent,
					GeneralValues.VAL_CODE_PICK_CONTACT.getInteger().intValue());
			if (((ViewPager) findViewById(R.id.gallery_pits)).getCurrentItem() == 0
					&& !((CheckBox) slide1.findViewById(R.id.check_box_angel_active_1)).isChecked()) {
				((CheckBox) slide1.findViewById(R.id.check_box_angel_active_1)).setChecked(true);
				contactSelectedAgenda1 = true;
			} else if(((ViewPager) findViewById(R.id.gallery_pits)).getCurrentItem() == 1
					&& !((CheckBox) slide2.findViewById(R.id.check_box_angel_active_2)).isChecked()) {
				((CheckBox) slide2.findViewById(R.id.check_box_angel_active_2)).setChecked(true);
				contactSelectedAgenda2 = true;
			}

		}
	}

	@Override
	public void onBackPressed() {
		// While a dialog or animation holds the flag, Back presses are ignored.
		if (!disableBack.getValue()) {
			// Set before the state is handled, so repeated presses cannot start a second dialog or
			// animation; the fade and flip end listeners clear it again.
			disableBack.setValue(true);
			// pop takes the newest state; the refill of ROOT at the end keeps the stack non-empty,
			// since pop on an empty LinkedList throws NoSuchElementException.
			switch (screenState.pop()) {
			case VAL_NAVIGATION_ROOT:
				evaluateAllChanges();
				break;
			case VAL_NAVIGATION_PITS_SEARCH_RESULT:
				// With results open but another page shown, Back is treated as leaving the screen;
				// on the favorites page (index 3) it only flips the result panel away.
				if(((ViewPager) findViewById(R.id.gallery_pits)).getCurrentItem() != 3		){
					evaluateAllChanges();
				}else{
					slide4.findViewById(R.id.linear_layout_list_results).startAnimation( AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.anim_flip_out_top_layout));
					slide4.findViewById(R.id.linear_layout_list_results).getAnimation().setAnimationListener(new AnimListenerFlipOutList());
					disableBack.setValue(false);
				}
				break;
			case VAL_NAVIGATION_DIALOG_SEL_PHONE:
				// The fade end listener removes the select dialog and clears disableBack, and the
				// mobile field is left as it was.
				GeneralUtilities.closeDialog(this,
						new AnimListenerFadeOutDialogSelectNumber(),
						R.id.frame_layout_dialog_bkg,
						R.id.layout_dialog_select_from);
				break;
			default:
				break;

			}

			// After ROOT is popped it is put back, so the next Back press again leads to
			// evaluateAllChanges.
			if (screenState.isEmpty()){
				screenState.add(GeneralValues.VAL_NAVIGATION_ROOT);
			}
		}
	}

	/**
	 * Stores the three change flags in fields and finishes when none is set. Otherwise it opens
	 * the save dialog, where Yes saves with the stored flags, No finishes without saving, and
	 * Cancel fades the dialog out with finish false.
	 */
	public void evaluateAllChanges() {

		favoritesListChange = checkFavoritesChange();
		angel1Change = checkAngel1Change();
		angel2Change = checkAngel2Change();

		if (!(favoritesListChange || angel1Change || angel2Change)) {
			finish();
		} else {
			View view = getLayoutInflater().inflate(
					R.layout.dialog_want_to_save_changes, null);
			GeneralUtilities.openDialog(this, view,
					(ViewGroup) findViewById(R.id.relative_layout_pits),
					R.id.frame_layout_dialog_bkg,
					R.id.layout_dialog_want_to_save);
			view.findViewById(R.id.button_cancel)
					.setOnClickListener(
							new OnClickCloseDialogListener(
									PitsActivity.this,
									(ViewGroup) findViewById(R.id.relative_layout_pits),
									new AnimListenerFadeOutDialogSaveChanges(
											false),
									R.id.frame_layout_dialog_bkg,
									R.id.layout_dialog_want_to_save));
			view.findViewById(R.id.button_yes).setOnClickListener(
					new OnClickSaveChangesDialog(true));
			view.findViewById(R.id.button_no).setOnClickListener(
					new OnClickNoSaveChanges());
		}
	}

	/**
	 * On fade end, removes the edit-favorite dialog and clears disableBack; the work is posted to
	 * the root layout so it runs on a later pass of the UI thread instead of inside the animation
	 * callback.
	 */
	private class AnimListenerFadeOutDialogEditFavorite implements
	Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.relative_layout_pits).post(new Runnable() {
				@Override
				public void run() {
					disableBack.setValue(false);
					((RelativeLayout) findViewById(R.id.relative_layout_pits))
					.removeView(findViewById(R.id.relative_layout_dialog_want_to_edit_fav));
				}
			});
		}
	}

	/**
	 * Removes the save dialog after its fade and clears disableBack; with finish true it also ends
	 * the activity, which is how closeDialogAfterTask leaves the screen after a save.
	 */
	public class AnimListenerFadeOutDialogSaveChanges implements
	Animation.AnimationListener {
		boolean finish;

		public AnimListenerFadeOutDialogSaveChanges(boolean finish) {
			this.finish = finish;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.relative_layout_pits).post(new Runnable() {
				@Override
				public void run() {
					disableBack.setValue(false);
					((RelativeLayout) findViewById(R.id.relative_layout_pits))
					.removeView(findViewById(R.id.relative_layout_dialog_want_to_save));
					if (finish) {
						finish();
					}
				}
			});
		}
	}

	/**
	 * Removes the phone select dialog after its fade and clears disableBack, posting the work as
	 * the other end listeners do.
	 */
	public class AnimListenerFadeOutDialogSelectNumber implements
	Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.relative_layout_pits).post(new Runnable() {
				@Override
				public void run() {
					disableBack.setValue(false);
					((RelativeLayout) findViewById(R.id.relative_layout_pits))
					.removeView(findViewById(R.id.relative_layout_dialog_select_from));
				}
			});
		}
	}

	/**
	 * Hides both the result frame and its inner list once the flip ends, so isShown on the frame
	 * returns false afterwards.
	 */
	public class AnimListenerFlipOutList implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.relative_layout_pits).post(new Runnable() {
				@Override
				public void run() {
					disableBack.setValue(false);
					findViewById(R.id.relative_layout_pits).findViewById(R.id.frame_layout_for_list_results).setVisibility(View.INVISIBLE);
					findViewById(R.id.relative_layout_pits).findViewById(R.id.linear_layout_list_results).setVisibility(View.INVISIBLE);

				}
			});
		}
	}
	
	/**
	 * Hides the result panel, drops the search-result state and calls showListOfPossibleFavorites
	 * again with the waiting list; the frame is now hidden, so that call fills the list or shows
	 * the no-match toast.
	 */
	private class AnimListenerFlipOutListForNewSearch implements Animation.AnimationListener {
		SparseArray<UserSecurity> list;
		public AnimListenerFlipOutListForNewSearch(SparseArray<UserSecurity> list) {
			this.list = list;
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.relative_layout_pits).post(new Runnable() {
				@Override
				public void run() {
					disableBack.setValue(false);
					findViewById(R.id.relative_layout_pits).findViewById(R.id.frame_layout_for_list_results).setVisibility(View.INVISIBLE);
					findViewById(R.id.relative_layout_pits).findViewById(R.id.linear_layout_list_results).setVisibility(View.INVISIBLE);
					screenState.remove(GeneralValues.VAL_NAVIGATION_PITS_SEARCH_RESULT);
					showListOfPossibleFavorites(list);
				}
			});
		}
	}
	
	/**
	 * The No button leaves the screen and discards every unsaved change.
	 */
	private class OnClickNoSaveChanges implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Validates and saves. With fromDialog false (the bottom button) it computes the change flags
	 * itself; with fromDialog true it uses the flags stored by evaluateAllChanges when the dialog
	 * opened.
	 */
	private class OnClickSaveChangesDialog implements
	View.OnClickListener {
		boolean fromDialog;

		public OnClickSaveChangesDialog(boolean fromDialog) {
			this.fromDialog = fromDialog;
		}

		@Override
		public void onClick(View v) {
			if (!fromDialog) {
				favoritesListChange = checkFavoritesChange();
				angel1Change = checkAngel1Change();
				angel2Change = checkAngel2Change();
			} 
			// With no change nothing happens at all: no toast, no request, and the dialog stays
			// open.
			if(favoritesListChange || angel1Change || angel2Change){
				String message1 = "";
				String message2 = "";
				// Each active angel is checked for empty name, empty mobile, empty email and email
				// format, in that order, and only the first failure is kept as its message.
				if (((CheckBox) slide1.findViewById(R.id.check_box_angel_active_1)).isChecked()) {
					String name = ((TextView) slide1.findViewById(R.id.edit_text_contact_name_angel_1)).getText()
							.toString();
					String number = ((TextView) slide1.findViewById(R.id.edit_text_mobile_angel_1)).getText()
							.toString();
					String mail = ((TextView) slide1.findViewById(R.id.edit_text_mail_angel_1)).getText()
							.toString();

					if (name.isEmpty()) {
						message1 = getApplicationContext().getString(
								R.string.error_message_empty_angel_1_name);
					} else if (number.isEmpty()) {
						message1 = getApplicationContext()
								.getString(
										R.string.error_message_empty_angel_1_number);
					} else if (mail.isEmpty()) {
						message1 = getApplicationContext().getString(
								R.string.error_message_empty_angel_1_mail);
					}else if(!GeneralUtilities.checkEmail(mail)){
						message1 = getApplicationContext().getString(
								R.string.error_message_wrong_mail_angel_1);
					}
				}
				if (((CheckBox) slide2.findViewById(R.id.check_box_angel_active_2)).isChecked()) {
					String name = ((TextView) slide2.findViewById(R.id.edit_text_contact_name_angel_2)).getText()
							.toString();
					String number = ((TextView) slide2.findViewById(R.id.edit_text_mobile_angel_2)).getText()
							.toString();
					String mail = ((TextView) slide2.findViewById(R.id.edit_text_mail_angel_2)).getText()
							.toString();

					if (name.isEmpty()) {
						message2 = getApplicationContext().getString(
								R.string.error_message_empty_angel_2_name);
					} else if (number.isEmpty()) {
						message2 = getApplicationContext()
								.getString(
										R.string.error_message_empty_angel_2_number);
					} else if (mail.isEmpty()) {
						message2 = getApplicationContext().getString(
								R.string.error_message_empty_angel_2_mail);
					}else if(!GeneralUtilities.checkEmail(mail)){
						message2 = getApplicationContext().getString(
								R.string.error_message_wrong_mail_angel_2);
					}
				}
				// An angel 1 error wins over an angel 2 error: the pager moves to that angel's
				// page, the dialog is closed if Save came from it, and the message is shown as a
				// toast.
				if (!message1.isEmpty()) {
					((ViewPager) findViewById(R.id.gallery_pits))
					.setCurrentItem(0);
					if (fromDialog) {
						OnClickCloseDialogListener listenerCloseDialog = new OnClickCloseDialogListener(
								PitsActivity.this,
								(ViewGroup) findViewById(R.id.relative_layout_pits),
								new AnimListenerFadeOutDialogSaveChanges(false),
								R.id.frame_layout_dialog_bkg,
								R.id.layout_dialog_want_to_save);
						listenerCloseDialog.onClick(v);
					}
					Toast toastMessage = Toast.makeText(
							getApplicationContext(), message1,
							Toast.LENGTH_LONG);
					toastMessage.show();
				} else if (!message2.isEmpty()) {
					((ViewPager) findViewById(R.id.gallery_pits))
					.setCurrentItem(1);
					if (fromDialog) {
						OnClickCloseDialogListener listenerCloseDialog = new OnClickCloseDialogListener(
								PitsActivity.this,
								(ViewGroup) findViewById(R.id.relative_layout_pits),
								new AnimListenerFadeOutDialogSaveChanges(false),
								R.id.frame_layout_dialog_bkg,
								R.id.layout_dialog_want_to_save);
						listenerCloseDialog.onClick(v);
					}
					Toast toastMessage = Toast.makeText(
							getApplicationContext(), message2,
							Toast.LENGTH_LONG);
					toastMessage.show();
				} else {
					// Holds, in this order, the comma-joined favorites ids if they changed and
					// then the AngelSecurity for angel 1 and angel 2 if each changed; the task
					// gets them as one array.
					LinkedList<Object> objectsToSave = new LinkedList<Object>();
					if (favoritesListChange) {
						SparseArray<UserSecurity> listNew = 
								((ListFavoritesAdapter) ((ListView) slide4.findViewById(R.id.relative_layout_slide_pits_2).findViewById(R.id.list_favorites)).getAdapter()).getList();
						// SparseArray keys are kept in ascending order, so ids 3, 7 and 12 give
						// "3,7,12", and an emptied list gives an empty string.
						String listIdFav = "";
						int lengthFavs = listNew.size();
						if (lengthFavs > 0) {
							listIdFav += listNew.keyAt(0);
							for (int p = 1; p < lengthFavs; p++) {
								listIdFav += "," + listNew.keyAt(p);
							}
						}
						objectsToSave.add(listIdFav);
					}
					if (angel1Change) {
						String name = ((TextView) slide1.findViewById(R.id.edit_text_contact_name_angel_1)).getText()
								.toString();
						String number = ((TextView) slide1.findViewById(R.id.edit_text_mobile_angel_1)).getText()
								.toString();
						String mail = ((TextView) slide1.findViewById(R.id.edit_text_mail_angel_1)).getText()
								.toString();
						boolean active = ((CheckBox) slide1.findViewById(R.id.check_box_angel_active_1)).isChecked();				
						// The constructor takes the inner id first and then mail, name and number
						// in that order, unlike the field order on screen.
						AngelSecurity angelToChange = new AngelSecurity(1, mail,name, number);	
						angelToChange.setActive(active);
						objectsToSave.add(angelToChange);
						if(contactSelectedAgenda1){
							mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_PITS.getString(), GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
									"button_save_angel_angenda_1", 0L);
						}else{
							mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_PITS.getString(), GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
									"button_save_angel_manual_1", 0L);
						}
					}
					if (angel2Change) {
						String name = ((TextView) slide2.findViewById(R.id.edit_text_contact_name_angel_2)).getText()
								.toString();
						String number = ((TextView) slide2.findViewById(R.id.edit_text_mobile_angel_2)).getText()
								.toString();
						String mail = ((TextView) slide2.findViewById(R.id.edit_text_mail_angel_2)).getText()
								.toString();
						boolean active = ((CheckBox) slide2.findViewById(R.id.check_box_angel_active_2)).isChecked();				
						AngelSecurity angelToChange = new AngelSecurity(2, mail,name, number);	
						angelToChange.setActive(active);
						objectsToSave.add(angelToChange);
						if(contactSelectedAgenda2){
							mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_PITS.getString(), GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
									"button_save_angel_angenda_2", 0L);
						}else{
							mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_PITS.getString(), GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
									"button_save_angel_manual_2", 0L);
						}
					}

					// The social checkbox events are sent on every save that gets this far,
					// whether or not those boxes changed.
					if (((CheckBox) slide3.findViewById(R.id.check_twitter)).isChecked()) {
						mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_PITS.getString(), GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
								"button_check_publish_twitter", 0L);
					}
					if (((CheckBox) slide3.findViewById(R.id.check_facebook)).isChecked()) {
						mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_PITS.getString(), GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
								"button_ckeck_publish_facebook", 0L);
					}

					// Without a connection only a toast is shown and any open dialog stays;
					// nothing is saved and nothing is finished.
					if((GeneralUtilities
							.isNetworkAvailable(getApplicationContext()))){
						SavePitsPreferencesTask task = new SavePitsPreferencesTask(PitsActivity.this);
						task.execute(objectsToSave.toArray());
					}else{
						Toast.makeText(getApplicationContext().getApplicationContext(), getApplicationContext().getString(R.string.error_no_data_connection), Toast.LENGTH_LONG).show();		
					}

				}
			}
		
		}
	}

	/**
	 * Closes the save dialog and then finishes, but only while disableBack is set; in this class
	 * onBackPressed and the long-press handler set it, so a save from the bottom button with no
	 * dialog open leaves the screen as it is.
	 */
	public void closeDialogAfterTask() {
		if (disableBack.getValue()) {
			GeneralUtilities.closeDialog(PitsActivity.this,
					new AnimListenerFadeOutDialogSaveChanges(true),
					R.id.frame_layout_dialog_bkg,
					R.id.layout_dialog_want_to_save);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registerReceiver call in onCreate.
		unregisterReceiver(notificationReceiver);
	}

	/**
	 * On each notification broadcast, shows the request monitor over the root layout using the
	 * application's current users request list, passing the shared disableBack holder and a fresh
	 * false flag.
	 */
	private class NotificationBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("receive broadcast pits");
			GeneralUtilities.showRequestMonitor(((ApplicationSecurity) getApplicationContext()).getUsersRequestList(), PitsActivity.this, R.id.relative_layout_pits, disableBack, new MyBoolean(false));
		}
	}
	
    
    /**
     * Shows the first-run showcase over the pager tab strip; this activity is registered as its
     * listener, so hiding it runs onShowcaseViewHide.
     */
    private void startTutorial(){
    	ShowcaseView showCase = ShowcaseView.insertShowcaseView(R.id.pagerTab, this, getString(R.string.text_showcase_title_angel),
    			getString(R.string.text_showcase_text_angel), null);
    	showCase.setOnShowcaseEventListener(this);
    	showCase.setTag(GeneralValues.SHOWCASE_PITS_ANGEL);
    }

	@Override
	public void onShowcaseViewHide(ShowcaseView showcaseView) {
		System.out.println(showcaseView.getTag());
        LinearLayout layoutButtons = (LinearLayout) findViewById(R.id.layout_buttons_pits);
		layoutButtons.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_flip_in_bottom_buttons));
    	SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(),
    			Context.MODE_PRIVATE); 
    	SharedPreferences.Editor editor = prefs.edit();
    			editor.putBoolean(GeneralValues.SHOWCASE_START_PITS.getString(), false);
    	editor.commit();
	}

	@Override
	public void onShowcaseViewShow(ShowcaseView showcaseView) {}

}
