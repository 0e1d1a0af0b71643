/*
 * Lets a signed-in user pick a monitor, either from a favorites list or from a server search by
 * text, and hands the chosen UserSecurity back to the calling activity as the result. onCreate
 * builds a three-slide ViewFlipper, fills the favorites list in the background with the stored
 * email and token, and wires the search field and button to runSearchTask. Search results arrive
 * in showListOfPossibleFavorites, which animates a results panel in and pushes a results entry
 * onto screenState. onBackPressed pops that stack unless disableBack is set. disableBack is shared
 * with the request overlay that the notification broadcast opens.
 */
package com.miviza.securitytaxialpha.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.miviza.securitytaxialpha.ApplicationSecurity;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.adapter.ListFavoritesAdapter;
import com.miviza.securitytaxialpha.adapter.ListFavoritesSearchAdapter;
import com.miviza.securitytaxialpha.asynctask.AddOrRemoveOneFavoriteTask;
import com.miviza.securitytaxialpha.asynctask.GetFavoritesListTask;
import com.miviza.securitytaxialpha.asynctask.SearchForFavoritesTask;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.listener.OnClickGoFacebookListener;
import com.miviza.securitytaxialpha.listener.OnClickGoTwitterListener;
import com.miviza.securitytaxialpha.model.MyBoolean;
import com.miviza.securitytaxialpha.model.UserSecurity;
import com.miviza.securitytaxialpha.util.GeneralUtilities;

import java.util.LinkedList;

public class MonitorSearchActivity extends Activity{
	
	SharedPreferences prefs;
	/**
	 * Mutable flag object rather than a boolean so the same instance can be handed to
	 * GeneralUtilities.showRequestMonitor; while it holds true, onBackPressed does nothing.
	 */
	private MyBoolean disableBack = new MyBoolean(false);
	/**
	 * Used as a stack: push and pop work at the head, while the ROOT entry added in onCreate goes
	 * to the tail and so stays at the bottom.
	 */
	private LinkedList<GeneralValues> screenState = new LinkedList <GeneralValues>();
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it listens only while this activity
	 * exists.
	 */
	NotificationBroadcastReceiver notificationReceiver = new NotificationBroadcastReceiver();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below, or every lookup would return null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor_search);
		
		// Seeds the stack so the first Back press with no results panel open pops ROOT and
		// finishes the activity.
		screenState.add(GeneralValues.VAL_NAVIGATION_ROOT);
		
		// The same preferences file supplies the email and token sent with every background task
		// here.
		prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), MODE_PRIVATE);
		
		((LinearLayout) findViewById(R.id.layout_buttons_monitor_search)).setVisibility(View.INVISIBLE);
		((LinearLayout) findViewById(R.id.layout_buttons_monitor_search)).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_flip_in_bottom_buttons));
		
		/**********************************	DEFINE THE VIEW ANIMATIONS AND ACTIONS  ********************************/
		
		((ViewFlipper) findViewById(R.id.flipper_monitor_search)).addView(getLayoutInflater().inflate(R.layout.monitor_search_slide_1, null));
		((ViewFlipper) findViewById(R.id.flipper_monitor_search)).addView(getLayoutInflater().inflate(R.layout.monitor_search_slide_2, null));
		((ViewFlipper) findViewById(R.id.flipper_monitor_search)).addView(getLayoutInflater().inflate(R.layout.monitor_search_slide_3, null));
		
		((ViewFlipper) findViewById(R.id.flipper_monitor_search)).setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_flipper_welcome_out));
		((ViewFlipper) findViewById(R.id.flipper_monitor_search)).setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_flipper_welcome_in));
		
		(((ImageView)findViewById(R.id.img_search_button_monitor_search))).setOnClickListener(new OnClickSearchListener());
		
		// Gives the favorites list an empty adapter at once, so it has one before
		// GetFavoritesListTask delivers the real data.
		loadFavorites(new SparseArray<UserSecurity>());
		
		((ListView)findViewById(R.id.list_favorites)).setOnItemClickListener(new OnItemClickFavoritesList());
		
		((EditText)findViewById(R.id.edit_text_search_monitor_search)).setOnEditorActionListener(new OnEditorActionListener() {
			// Only the IME search action starts a search, and it skips the network check that the
			// search button makes.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
			    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			        runSearchTask();
			        handled = true;
			    }
			    return handled;
			}
		});
		
		// Broadcasts with this action open the monitor-request overlay while the screen is alive.
		registerReceiver(notificationReceiver, new IntentFilter(GeneralValues.VAL_BROADCAST_INTENT_NOTIFY.getString()));
		
		/**********************************	GET FAVORITES  ********************************/
		
		GetFavoritesListTask task = new GetFavoritesListTask(MonitorSearchActivity.this, JsonServiceHTTP.SERVICE_GET_LIST_FAVORITES, (LinearLayout)findViewById(R.id.layout_loading_fav_monitor_search));
		// Missing credentials fall back to empty strings rather than null.
		task.execute(new String[]{prefs.getString(GeneralValues.USER_EMAIL.getString(), ""), prefs.getString(GeneralValues.USER_TOKEN.getString(), "")});
		
		((Button) findViewById(R.id.button_twitter_monitor_search)).setOnClickListener(new OnClickGoTwitterListener(this));
		((Button) findViewById(R.id.button_facebook_monitor_search)).setOnClickListener(new OnClickGoFacebookListener(this));
		
		// The close link ends the results panel through the same path that updates screenState and
		// disableBack.
		findViewById(R.id.text_close_list_monitor_search).setOnClickListener(new OnCLickCloseList());
	}
	
	/**
	 * Builds the search task against the results list of slide 1, then runs it only when the
	 * search field holds text; an empty field starts nothing and shows no message.
	 */
	public void runSearchTask(){
		
		SearchForFavoritesTask task = new SearchForFavoritesTask(MonitorSearchActivity.this, JsonServiceHTTP.SERVICE_USER_SEARCH_FOR_FAVORITES, 
				(ListView) findViewById(R.id.relative_layout_monitor_search_slide_1).findViewById(R.id.list_favorites));
		// Reads the credentials again from SharedPreferences rather than from the prefs field;
		// both name the same file.
		String email = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), MODE_PRIVATE)
				.getString(GeneralValues.USER_EMAIL.getString(), "");
		String token = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), MODE_PRIVATE)
				.getString(GeneralValues.USER_TOKEN.getString(), "");
		String filter = ((EditText)findViewById(R.id.edit_text_search_monitor_search)).getText().toString();
		if(!filter.isEmpty()){
			task.execute(new String[]{email, token ,filter
					});
		}
	}
	
	/**
	 * Result callback of the search: when a results panel is already shown, it first plays the
	 * flip-out animation and lets AnimListenerFlipOutListForNewSearch call back here with the new
	 * list once the panel is hidden. For example, a second search while three results are visible
	 * hides them first and then shows the new set. When the panel is hidden, an empty list only
	 * shows a toast and pushes no state.
	 */
	public void showListOfPossibleFavorites(SparseArray<UserSecurity> list){
		if(findViewById(R.id.frame_layout_for_list_results_monitor_search).isShown()){
			findViewById(R.id.relative_layout_list_results_monitor_search).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_flip_out_top_layout));
			findViewById(R.id.relative_layout_list_results_monitor_search).getAnimation().setAnimationListener(new AnimListenerFlipOutListForNewSearch(list));
		}else{
			if(list.size() > 0){
				((ListView) findViewById(R.id.relative_layout_monitor_search_slide_1).findViewById(R.id.list_results_monitor_search))
					.setAdapter(new ListFavoritesSearchAdapter(this, list, R.layout.row_contact_search_no_edit));
				((ListView) findViewById(R.id.relative_layout_monitor_search_slide_1).findViewById(R.id.list_results_monitor_search))
					.setOnItemClickListener(new OnItemClickFromFavoritesResultList());
				((FrameLayout) findViewById(R.id.relative_layout_monitor_search_slide_1).findViewById(R.id.frame_layout_for_list_results_monitor_search)).setVisibility(View.VISIBLE);
				// The flip-in animation is only set, not started, so it plays when the now-visible
				// layout is next drawn.
				findViewById(R.id.relative_layout_monitor_search_slide_1).findViewById(R.id.relative_layout_list_results_monitor_search).setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_flip_in_top_layout));
				// This is the only push of the results state. onBackPressed pops it, and
				// closeListResults and the new-search listener drop it when Back has not, so ROOT
				// stays at the bottom.
				screenState.push(GeneralValues.VAL_NAVIGATION_SEARCH_MONITOR_RESULT);
			}else{
				Toast toastMessage =  Toast.makeText(getApplicationContext(),
						getString(R.string.text_message_no_matches_found), Toast.LENGTH_LONG);
				toastMessage.show();
			}
			
		}
	}
	
	/**
	 * Returns the monitor to the caller only with a network connection; without one it shows a
	 * toast and stays open.
	 */
	public void goMap(UserSecurity monitor){		
		if(GeneralUtilities.isNetworkAvailable(getApplicationContext())){
			Intent returnIntent = new Intent();
			returnIntent.putExtra(GeneralValues.SERIALIZABLE_MONITOR.getString(), monitor);
			setResult(RESULT_OK, returnIntent);
			finish();
		}else{
			Toast toastMessageData =  Toast.makeText(getApplicationContext().getApplicationContext(),
					getApplicationContext().getString(R.string.error_no_data_connection), Toast.LENGTH_LONG);
			toastMessageData.show();
		}
	}
	
	/**
	 * Each call replaces the whole adapter, so the list shows exactly the given SparseArray.
	 */
	public void loadFavorites(SparseArray<UserSecurity> list){
		((ListView) findViewById(R.id.relative_layout_monitor_search_slide_1).findViewById(R.id.list_favorites)).setAdapter(new ListFavoritesAdapter(this, list));
	}
	
	/**
	 * Puts the retry component at index 0 of the favorites frame. The retry click removes index 0
	 * again before it reloads, so one retry view is added and removed per failure.
	 */
	public void showRetryFavorites(){
		((FrameLayout) findViewById(R.id.frame_layout_for_list_favorites)).addView(getLayoutInflater().inflate(R.layout.component_get_favorites, null), 0);
		((Button)findViewById(R.id.layout_component_get_favorites).findViewById(R.id.button_retry_favorites)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((FrameLayout) findViewById(R.id.frame_layout_for_list_favorites)).removeViewAt(0);	
				GetFavoritesListTask task = new GetFavoritesListTask(MonitorSearchActivity.this, JsonServiceHTTP.SERVICE_GET_LIST_FAVORITES,
						(LinearLayout)findViewById(R.id.layout_loading_fav_monitor_search));
				task.execute(new String[]{prefs.getString(GeneralValues.USER_EMAIL.getString(), ""), prefs.getString(GeneralValues.USER_TOKEN.getString(), "")});
			}
		});
	}
	
	/**
	 * Plays the flip-out animation; AnimListenerFlipOutList hides the panel when it ends. remove
	 * drops only the first results entry and does nothing when Back has already popped it.
	 */
	private void closeListResults(){
		findViewById(R.id.relative_layout_list_results_monitor_search).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_flip_out_top_layout));
		findViewById(R.id.relative_layout_list_results_monitor_search).getAnimation().setAnimationListener(new AnimListenerFlipOutList());
		disableBack.setValue(false);
		screenState.remove(GeneralValues.VAL_NAVIGATION_SEARCH_MONITOR_RESULT);
	}
	
	/**
	 * Handles a tap on a search result: slide 2 shows the user's name, and its start image either
	 * returns the user at once, when isSelected is true, or moves on to slide 3, whose yes and no
	 * images decide whether to add a favorite first.
	 */
	private class OnItemClickFromFavoritesResultList implements OnItemClickListener{		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Declared final so the click listener created below can capture it.
			final UserSecurity user = (UserSecurity) parent.getItemAtPosition(position);
			((TextView)findViewById(R.id.text_view_name_monitor)).setText(user.getFullName());
			((ViewFlipper) findViewById(R.id.flipper_monitor_search)).showNext();
			((ImageView)findViewById(R.id.img_monitor_start)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(user.isSelected()){
						Intent returnIntent = new Intent();
						returnIntent.putExtra(GeneralValues.SERIALIZABLE_MONITOR.getString(), user);
						setResult(RESULT_OK, returnIntent);
						finish();
					}else{
						((ViewFlipper) findViewById(R.id.flipper_monitor_search)).showNext();
						((TextView)findViewById(R.id.text_view_name_ask_favorite)).setText(user.getFullName());
						findViewById(R.id.flipper_monitor_search).findViewById(R.id.img_no)
							.setOnClickListener(new AddOrNotToFavorites(false, user));
						findViewById(R.id.flipper_monitor_search).findViewById(R.id.img_yes)
							.setOnClickListener(new AddOrNotToFavorites(true, user)); 
					}
				}
			});
		}
	}
	
	/**
	 * Handles a tap on an existing favorite: no add-to-favorites question is asked, and the start
	 * image returns the user once a network connection is present.
	 */
	private class OnItemClickFavoritesList implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			final UserSecurity user = (UserSecurity) parent.getItemAtPosition(position);
			((TextView)findViewById(R.id.text_view_name_monitor)).setText(user.getFullName());
			((ViewFlipper) findViewById(R.id.flipper_monitor_search)).showNext();
			((ImageView)findViewById(R.id.img_monitor_start)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(GeneralUtilities.isNetworkAvailable(getApplicationContext())){
						Intent returnIntent = new Intent();
						returnIntent.putExtra(GeneralValues.SERIALIZABLE_MONITOR.getString(), user);
						setResult(RESULT_OK, returnIntent);
						finish();
					}else{
						Toast toastMessageData =  Toast.makeText(getApplicationContext().getApplicationContext(),
								getApplicationContext().getString(R.string.error_no_data_connection), Toast.LENGTH_LONG);
						toastMessageData.show();
					}

				}
			});
		}	
	}
	
	/**
	 * Close link of the results panel.
	 */
	private class OnCLickCloseList implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			closeListResults();
		}
	}
	
	/**
	 * Unlike the keyboard search action, the button refuses to search without a network connection
	 * and shows a toast instead.
	 */
	private class OnClickSearchListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			 if(GeneralUtilities.isNetworkAvailable(getApplicationContext())){
				runSearchTask();
			    }else{
			Toast toastMessageData =  Toast.makeText(getApplicationContext().getApplicationContext(),
						getApplicationContext().getString(R.string.error_no_data_connection), Toast.LENGTH_LONG);
				toastMessageData.show();
			}
		}
	}
	
	/**
	 * Runs after the results panel has slid out and hides both its frame and its inner layout, so
	 * the isShown check in showListOfPossibleFavorites sees it as closed again.
	 */
	public class AnimListenerFlipOutList implements AnimationListener{
		@Override
		public void onAnimationStart(Animation animation) {}		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {
			// Posting defers the visibility changes to a later pass of the UI message queue
			// instead of running them inside the animation callback.
			findViewById(R.id.relative_layout_monitor_search_slide_1).post(new Runnable() {
				public void run() {
					disableBack.setValue(false);
					findViewById(R.id.relative_layout_monitor_search_slide_1).findViewById(R.id.frame_layout_for_list_results_monitor_search).setVisibility(View.INVISIBLE);
					findViewById(R.id.relative_layout_monitor_search_slide_1).findViewById(R.id.relative_layout_list_results_monitor_search).setVisibility(View.INVISIBLE);
				}
			});
		}
	}
	
	/**
	 * Holds the new result list while the old panel animates out, then redisplays it once hiding
	 * is done.
	 */
	private class AnimListenerFlipOutListForNewSearch implements AnimationListener{
		SparseArray<UserSecurity> list;
		public AnimListenerFlipOutListForNewSearch(SparseArray<UserSecurity> list){
			this.list = list;
		}
		@Override
		public void onAnimationStart(Animation animation) {}		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.relative_layout_monitor_search_slide_1).post(new Runnable() {
				public void run() {
					disableBack.setValue(false);
					findViewById(R.id.relative_layout_monitor_search_slide_1).findViewById(R.id.frame_layout_for_list_results_monitor_search).setVisibility(View.INVISIBLE);
					findViewById(R.id.relative_layout_monitor_search_slide_1).findViewById(R.id.relative_layout_list_results_monitor_search).setVisibility(View.INVISIBLE);
					// The results state pushed for the previous search is dropped here, unless Back
					// already popped it, before showListOfPossibleFavorites runs again and pushes a
					// fresh one. Without this, each repeated search would stack one more results
					// entry, and Back would need extra presses to reach ROOT.
					screenState.remove(GeneralValues.VAL_NAVIGATION_SEARCH_MONITOR_RESULT);
					showListOfPossibleFavorites(list);
				}
			});
		}
	}
	
	/**
	 * Click handler for the yes and no images of slide 3: yes (runAdd true) sends an add-favorite
	 * request for the monitor, and no returns the monitor straight away through goMap.
	 */
	private class AddOrNotToFavorites implements View.OnClickListener{

		boolean runAdd;
		UserSecurity monitor;
		
		public AddOrNotToFavorites(boolean add, UserSecurity user){
			runAdd = add;
			monitor = user;
		}
		
		@Override
		public void onClick(View v) {
			if(runAdd){
				if(GeneralUtilities.isNetworkAvailable(getApplicationContext())){
					// The task receives this activity and the monitor; the activity itself does
					// not return the monitor on this path.
					AddOrRemoveOneFavoriteTask task = new AddOrRemoveOneFavoriteTask(MonitorSearchActivity.this, JsonServiceHTTP.SERVICE_ADD_ONE_FAVORITE, monitor);
					task.execute(new String[]{prefs.getString(GeneralValues.USER_EMAIL.getString(), ""), prefs.getString(GeneralValues.USER_TOKEN.getString(), "")});
				}else{
					Toast toastMessageData =  Toast.makeText(getApplicationContext().getApplicationContext(),
							getApplicationContext().getString(R.string.error_no_data_connection), Toast.LENGTH_LONG);
					toastMessageData.show();
				}
			}else{
				goMap(monitor);
			}
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back presses are swallowed while the shared flag is set.
		if(!disableBack.getValue()){
			// Pops the head: a results entry when the panel was opened, otherwise the ROOT seeded
			// in onCreate.
			switch(screenState.pop()){
			case VAL_NAVIGATION_ROOT:
				finish();
				break;
			// Closes the results panel with the same animation as closeListResults; the pop has
			// already removed the results entry.
			case VAL_NAVIGATION_SEARCH_MONITOR_RESULT:
				findViewById(R.id.relative_layout_list_results_monitor_search).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_flip_out_top_layout));
				findViewById(R.id.relative_layout_list_results_monitor_search).getAnimation().setAnimationListener(new AnimListenerFlipOutList());
				disableBack.setValue(false);
				break;
			}		
		}
	}
	
	/**
	 * Opens the pending monitor requests, taken from the application object, over the root layout
	 * and passes disableBack so that overlay shares the activity's Back flag.
	 */
	private class NotificationBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("receive broadcast monitorSearch");
			GeneralUtilities.showRequestMonitor(((ApplicationSecurity)getApplicationContext()).getUsersRequestList(), MonitorSearchActivity.this, 
					R.id.relative_layout_monitor_search, disableBack, new MyBoolean(false));
		}
	}
	
	@Override 
	protected void onDestroy(){
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(notificationReceiver);
	}
}
