/*
 * Exercises the pits screen, reached from home, whose ViewPager holds angel 1 on page 0, angel 2
 * on page 1, the social switches on page 2 and favorites on page 3. Tests edit those pages, press
 * back, answer the save dialog, and then read the toast, the stored preferences and what
 * BackendReplacement received on the angel and favorites endpoints. A test ContentProvider answers
 * the contact queries made when a contact is picked. The helpers at the end wrap paging, back
 * presses, list reading and touches, and most of them end with settle so queued work runs before
 * the next assertion.
 */
package com.miviza.securitytaxialpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miviza.securitytaxialpha.activity.FacebookActivity;
import com.miviza.securitytaxialpha.activity.HomeActivity;
import com.miviza.securitytaxialpha.activity.PitsActivity;
import com.miviza.securitytaxialpha.activity.TwitterActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.model.UserSecurity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import replacement.BackendReplacement;

public class PitsTest extends AppTestCase {

	/** The phone's contacts: 7 Marta (three numbers, one too short, and an email), 8 Jorge (one number). */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Queries are told apart by args: with none, the contact row for the id in the URI's
			// last segment; with args, the data rows for the contact id in args[0].
			if (args == null) {
				MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
				// Any id other than 7 is named Jorge Pardo.
				contact.addRow(new Object[] { uri.getLastPathSegment(), uri.getLastPathSegment().equals("7") ? "Marta López" : "Jorge Pardo" });
				return contact;
			}
			// MatrixCursor.addRow throws unless a row has one value per column, so the app's
			// projection must have exactly two columns: the number or address, then the type.
			MatrixCursor data = new MatrixCursor(projection);
			boolean marta = args[0].equals("7");
			// Any URI other than the phone one is answered as the email query, and only Marta has
			// an email, so Jorge's email cursor is empty.
			if (uri.equals(Phone.CONTENT_URI)) {
				data.addRow(new Object[] { marta ? "3157654321" : "3124445566", Phone.TYPE_MOBILE });
				if (marta) {
					// The picker later shows two rows for Marta with the work mobile at row 1, so
					// this home number is the one left out.
					data.addRow(new Object[] { "6012345", Phone.TYPE_HOME });
					data.addRow(new Object[] { "3001112233", Phone.TYPE_WORK_MOBILE });
				}
			} else if (marta) {
				data.addRow(new Object[] { "marta.lopez@example.com", 1 });
			}
			return data;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void angelsPickedFromContactsAreSavedAndKept() {
		// Registers the provider under ContactsContract.AUTHORITY so the app's contact queries
		// reach Contacts.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		signedIn("ana.gomez@example.com", "Ana");
		HomeActivity home = launch(HomeActivity.class);
		PitsActivity pits = openPits(home);

		pickContact(pits, R.id.img_go_to_contacts_angel_1, "7");
		LinearLayout rows = (LinearLayout) pits.findViewById(R.id.layout_rows);
		assertEquals(2, rows.getChildCount());
		assertEquals("Celular del trabajo", ((TextView) rows.getChildAt(1).findViewById(R.id.text_view_subtitle)).getText().toString());
		// Choosing a row closes the select-from dialog and fills the name, that number and Marta's
		// email in one step.
		click(rows.getChildAt(1));
		assertNull(pits.findViewById(R.id.relative_layout_dialog_select_from));
		assertEquals("Marta López", text(pits, R.id.edit_text_contact_name_angel_1));
		assertEquals("3001112233", text(pits, R.id.edit_text_mobile_angel_1));
		assertEquals("marta.lopez@example.com", text(pits, R.id.edit_text_mail_angel_1));

		page(pits, 1);
		// Jorge has one number, so it is filled without a choice; he has no email, so it is typed.
		pickContact(pits, R.id.img_go_to_contacts_angel_2, "8");
		assertEquals("3124445566", text(pits, R.id.edit_text_mobile_angel_2));
		type(pits, R.id.edit_text_mail_angel_2, "jorge.pardo@example.com");

		back(pits);
		click(pits, R.id.button_yes);
		assertEquals(context().getString(R.string.message_pits_save_sucess), toast());
		assertTrue(pits.isFinishing());
		List<Map<String, String>> added = BackendReplacement.received("/ws/angelitos/agregar");
		// One agregar post per angel, in page order, each carrying its angel number in
		// num_angelito.
		assertEquals(2, added.size());
		assertEquals("Marta López|3001112233|marta.lopez@example.com|1", angel(added.get(0)));
		assertEquals("Jorge Pardo|3124445566|jorge.pardo@example.com|2", angel(added.get(1)));

		// The reopened screen restores both angels from what was saved.
		pits = openPits(home);
		assertTrue(((CheckBox) pits.findViewById(R.id.check_box_angel_active_1)).isChecked());
		assertEquals("Marta López", text(pits, R.id.edit_text_contact_name_angel_1));
		page(pits, 1);
		assertEquals("jorge.pardo@example.com", text(pits, R.id.edit_text_mail_angel_2));
		click(pits, R.id.check_box_angel_active_2);
		back(pits);
		click(pits, R.id.button_yes);
		// Unticking an active angel posts eliminar with its number; angel 1 is unchanged and not
		// posted again, so the agregar count stays at 2.
		assertEquals("2", BackendReplacement.received("/ws/angelitos/eliminar").get(0).get("ang_eliminar[num_angelito]"));
		assertEquals(2, BackendReplacement.received("/ws/angelitos/agregar").size());
		assertFalse(prefs().getBoolean(GeneralValues.USER_ANGEL_ACTIVE_2.getString(), true));
		assertTrue(prefs().getBoolean(GeneralValues.USER_ANGEL_ACTIVE_1.getString(), false));
	}

	@Test
	public void favoritesLoadedWithRetrySearchedEditedAndReplaced() {
		signedIn("ana.gomez@example.com", "Ana");
		HomeActivity home = launch(HomeActivity.class);
		String token = prefs().getString(GeneralValues.USER_TOKEN.getString(), "");
		// With a token the backend refuses, the favorites load fails and leaves a retry button.
		prefs().edit().putString(GeneralValues.USER_TOKEN.getString(), "vencido").commit();
		PitsActivity pits = openPits(home);
		page(pits, 3);
		// After a failed load the list has no items, and names returns an empty list whether or
		// not an adapter is set.
		assertEquals(new ArrayList<String>(), names(pits, R.id.list_favorites));
		prefs().edit().putString(GeneralValues.USER_TOKEN.getString(), token).commit();
		// Retrying after the token is put back loads the list and removes the button from the view
		// tree.
		click(pits, R.id.button_retry_favorites);
		assertNull(pits.findViewById(R.id.button_retry_favorites));
		assertEquals(List.of("Carlos Ruiz"), names(pits, R.id.list_favorites));

		search(pits, "example");
		assertEquals(List.of("Carlos Ruiz", "Lucía Mora"), names(pits, R.id.list_results));
		// A result that is already a favorite comes up ticked.
		assertTrue(((CheckBox) row(pits, R.id.list_results, 0).findViewById(R.id.check_box_selected)).isChecked());
		// Tapping an unticked result adds it to favorites at once, while the results stay open.
		tapItem((ListView) pits.findViewById(R.id.list_results), 1);
		assertEquals(List.of("Carlos Ruiz", "Lucía Mora"), names(pits, R.id.list_favorites));
		click(pits, R.id.text_close_list);

		// A long press on row 0 opens the delete dialog, which shows that favorite's email.
		longPress(pits, 0);
		assertEquals("carlos.ruiz@example.com", text(pits, R.id.text_view_email_delete));
		click(pits, R.id.button_yes);
		assertEquals(List.of("Lucía Mora"), names(pits, R.id.list_favorites));

		back(pits);
		click(pits, R.id.button_yes);
		// The replace call sends the whole remaining list as ids, here only Lucía's 3, not the
		// deleted one.
		assertEquals("3", BackendReplacement.received("/ws/favoritos/reemplazar").get(0).get("fav_reemplazar[fav_ids]"));
		pits = openPits(home);
		page(pits, 3);
		assertEquals(List.of("Lucía Mora"), names(pits, R.id.list_favorites));
	}

	@Test
	public void socialSwitchesRunTheSignInsAndComeBackOn() {
		signedIn("ana.gomez@example.com", "Ana");
		HomeActivity home = launch(HomeActivity.class);
		PitsActivity pits = openPits(home);
		page(pits, 2);
		assertEquals(context().getString(R.string.text_login_twitter), text(pits, R.id.text_view_twitter_status));

		// launch builds the sign-in activity from the intent the switch started.
		TwitterActivity twitter = launch(TwitterActivity.class, switchOn(pits, R.id.check_twitter));
		// The switch stays off until the sign-in succeeds.
		assertFalse(((CheckBox) pits.findViewById(R.id.check_twitter)).isChecked());
		WebView web = (WebView) twitter.findViewById(R.id.web_view);
		// The web view's last URL carries the request token; giving the web view client the
		// approval URL for that token completes the sign-in the way a redirect would.
		String requestToken = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("oauth_token");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BackendReplacement.twitterApprovalUrl(requestToken));
		settle();
		assertEquals(context().getString(R.string.text_messsage_twitter_auth_ok), toast());
		backTo(pits, twitter);
		assertTrue(((CheckBox) pits.findViewById(R.id.check_twitter)).isChecked());
		assertEquals(context().getString(R.string.text_twitter_active), text(pits, R.id.text_view_twitter_status));
		assertTrue(prefs().getBoolean(GeneralValues.TWITTER_POST_ACTIVATED.getString(), false));

		// Unlike Twitter, nothing is done inside the Facebook activity before backTo expects it to
		// have started the return to pits and to be finishing.
		FacebookActivity facebook = launch(FacebookActivity.class, switchOn(pits, R.id.check_facebook));
		backTo(pits, facebook);
		assertTrue(((CheckBox) pits.findViewById(R.id.check_facebook)).isChecked());
		assertEquals(context().getString(R.string.text_facebook_active), text(pits, R.id.text_view_facebook_status));
		assertTrue(prefs().getBoolean(GeneralValues.FACEBOOK_POST_ACTIVATED.getString(), false));
	}

	@Test
	public void angelChecksReportTheFirstFaultAngelOneFirst() {
		signedIn("ana.gomez@example.com", "Ana");
		PitsActivity pits = openPits(launch(HomeActivity.class));
		click(pits, R.id.check_box_angel_active_1);
		page(pits, 1);
		click(pits, R.id.check_box_angel_active_2);
		// Checks run on angel 1 before angel 2, and within an angel in the order name, number,
		// mail, then mail format; each refusal turns the pager to that angel's page.
		saveRefused(pits, R.string.error_message_empty_angel_1_name, 0);
		type(pits, R.id.edit_text_contact_name_angel_1, "Marta López");
		saveRefused(pits, R.string.error_message_empty_angel_1_number, 0);
		type(pits, R.id.edit_text_mobile_angel_1, "3001112233");
		saveRefused(pits, R.string.error_message_empty_angel_1_mail, 0);
		type(pits, R.id.edit_text_mail_angel_1, "marta@correo");
		// Both "marta@correo" and, later, "jorge.pardo@" are refused as malformed, not as empty.
		saveRefused(pits, R.string.error_message_wrong_mail_angel_1, 0);
		type(pits, R.id.edit_text_mail_angel_1, "marta.lopez@example.com");
		saveRefused(pits, R.string.error_message_empty_angel_2_name, 1);
		type(pits, R.id.edit_text_contact_name_angel_2, "Jorge Pardo");
		saveRefused(pits, R.string.error_message_empty_angel_2_number, 1);
		type(pits, R.id.edit_text_mobile_angel_2, "3124445566");
		saveRefused(pits, R.string.error_message_empty_angel_2_mail, 1);
		type(pits, R.id.edit_text_mail_angel_2, "jorge.pardo@");
		saveRefused(pits, R.string.error_message_wrong_mail_angel_2, 1);
		// A refused save posts nothing.
		assertTrue(BackendReplacement.received("/ws/angelitos/agregar").isEmpty());
	}

	@Test
	public void onlyRealChangesAskToSave() {
		signedIn("ana.gomez@example.com", "Ana");
		HomeActivity home = launch(HomeActivity.class);
		PitsActivity pits = openPits(home);
		click(pits, R.id.check_box_angel_active_1);
		type(pits, R.id.edit_text_contact_name_angel_1, "Marta López");
		click(pits, R.id.check_box_angel_active_1);
		// Unticking angel 1 clears its fields, so ticking, typing and unticking add up to no
		// change.
		assertEquals("", text(pits, R.id.edit_text_contact_name_angel_1));
		page(pits, 3);
		search(pits, "lucia");
		tapItem((ListView) pits.findViewById(R.id.list_results), 0);
		// Tapping the same result twice adds Lucía and then removes her again.
		tapItem((ListView) pits.findViewById(R.id.list_results), 0);
		click(pits, R.id.text_close_list);
		click(pits, R.id.text_close_list);
		back(pits);
		// With no net change, back leaves at once and shows no save dialog.
		assertNull(pits.findViewById(R.id.relative_layout_dialog_want_to_save));
		assertTrue(pits.isFinishing());

		pits = openPits(home);
		click(pits, R.id.check_box_angel_active_1);
		back(pits);
		// Cancel closes the dialog and keeps the screen open; No then leaves without posting.
		click(pits, R.id.button_cancel);
		assertNull(pits.findViewById(R.id.relative_layout_dialog_want_to_save));
		assertFalse(pits.isFinishing());
		back(pits);
		click(pits, R.id.button_no);
		assertTrue(pits.isFinishing());
		assertTrue(BackendReplacement.received("/ws/angelitos/agregar").isEmpty());
	}

	@Test
	public void favoritesIdsAreSentInIdOrderOrEmpty() {
		signedIn("lucia.mora@example.com", "Lucía");
		HomeActivity home = launch(HomeActivity.class);
		PitsActivity pits = openPits(home);
		page(pits, 3);
		search(pits, "carlos");
		tapItem((ListView) pits.findViewById(R.id.list_results), 0);
		click(pits, R.id.text_close_list);
		search(pits, "ana");
		tapItem((ListView) pits.findViewById(R.id.list_results), 0);
		click(pits, R.id.text_close_list);
		// The list shows Ana before Carlos, although Carlos was added first.
		assertEquals(List.of("Ana Gómez", "Carlos Ruiz"), names(pits, R.id.list_favorites));
		back(pits);
		click(pits, R.id.button_yes);

		pits = openPits(home);
		page(pits, 3);
		// Deleting row 0 twice empties the list.
		for (int i = 0; i < 2; i++) {
			longPress(pits, 0);
			click(pits, R.id.button_yes);
		}
		back(pits);
		click(pits, R.id.button_yes);
		List<Map<String, String>> sent = BackendReplacement.received("/ws/favoritos/reemplazar");
		assertEquals("1,2", sent.get(0).get("fav_reemplazar[fav_ids]"));
		// An empty favorites list is still sent, as an empty id string, rather than skipped.
		assertEquals("", sent.get(1).get("fav_reemplazar[fav_ids]"));
	}

	@Test
	public void laterVisitSavesFromTheBarAndKeepsAskingAfterThat() {
		signedIn("lucia.mora@example.com", "Lucía");
		PitsActivity pits = openPits(launch(HomeActivity.class));
		page(pits, 3);
		search(pits, "carlos");
		tapItem((ListView) pits.findViewById(R.id.list_results), 0);
		click(pits, R.id.text_close_list);
		// A change starts an animation on the button bar.
		assertNotNull(pits.findViewById(R.id.layout_buttons_pits).getAnimation());
		// The save button is hit by a touch at its place in the window; this saves without leaving
		// the screen, sending Carlos's id 2.
		tap(pits.findViewById(R.id.button_save_changes));
		assertEquals("2", BackendReplacement.received("/ws/favoritos/reemplazar").get(0).get("fav_reemplazar[fav_ids]"));

		longPress(pits, 0);
		click(pits, R.id.button_yes);
		// A change made after saving from the bar still makes back ask, and Yes sends the emptied
		// list.
		back(pits);
		click(pits, R.id.button_yes);
		assertTrue(pits.isFinishing());
		assertEquals("", BackendReplacement.received("/ws/favoritos/reemplazar").get(1).get("fav_reemplazar[fav_ids]"));
	}

	@Test
	public void saveStatesAsTheUserSeesThem() {
		signedIn("lucia.mora@example.com", "Lucía");
		HomeActivity home = launch(HomeActivity.class);
		String token = prefs().getString(GeneralValues.USER_TOKEN.getString(), "");
		PitsActivity pits = openPits(home);
		typeAngel1(pits);
		// With a token the backend refuses, every save fails: the all-fail message shows and angel
		// 1 is not stored as active.
		prefs().edit().putString(GeneralValues.USER_TOKEN.getString(), "vencido").commit();
		back(pits);
		click(pits, R.id.button_yes);
		assertEquals(context().getString(R.string.error_message_pits_all_fail), toast());
		assertFalse(prefs().getBoolean(GeneralValues.USER_ANGEL_ACTIVE_1.getString(), false));

		prefs().edit().putString(GeneralValues.USER_TOKEN.getString(), token).commit();
		pits = openPits(home);
		page(pits, 3);
		search(pits, "carlos");
		tapItem((ListView) pits.findViewById(R.id.list_results), 0);
		click(pits, R.id.text_close_list);
		page(pits, 0);
		typeAngel1(pits);
		// Carlos signs in meanwhile: the list "2" now names the user himself, which the server refuses.
		signedIn("carlos.ruiz@example.com", "Carlos");
		back(pits);
		click(pits, R.id.button_yes);
		// Angel 1 saves while the favorites replace is refused, which gives the some-fail message;
		// angel 1 is stored as active and received lists no replace call.
		assertEquals(context().getString(R.string.error_message_pits_some_fail), toast());
		assertTrue(prefs().getBoolean(GeneralValues.USER_ANGEL_ACTIVE_1.getString(), false));
		assertTrue(BackendReplacement.received("/ws/favoritos/reemplazar").isEmpty());
	}

	/**
	 * Assumes angel 1 starts unticked, since the first click must tick it.
	 */
	private static void typeAngel1(PitsActivity pits) {
		click(pits, R.id.check_box_angel_active_1);
		type(pits, R.id.edit_text_contact_name_angel_1, "Marta López");
		type(pits, R.id.edit_text_mobile_angel_1, "3001112233");
		type(pits, R.id.edit_text_mail_angel_1, "marta.lopez@example.com");
	}

	/**
	 * Back and then Yes try a save; a refusal must show the message, turn the pager to page, close
	 * the dialog and keep the screen open.
	 */
	private static void saveRefused(PitsActivity pits, int message, int page) {
		back(pits);
		click(pits, R.id.button_yes);
		assertEquals(context().getString(message), toast());
		assertEquals(page, ((ViewPager) pits.findViewById(R.id.gallery_pits)).getCurrentItem());
		assertNull(pits.findViewById(R.id.relative_layout_dialog_want_to_save));
		assertFalse(pits.isFinishing());
	}

	private static PitsActivity openPits(HomeActivity home) {
		click(home, R.id.img_go_to_pits);
		return (PitsActivity) follow(home);
	}

	/** Taps the switch; without an account it starts that sign-in, once. */
	private static Intent switchOn(PitsActivity pits, int id) {
		click(pits, id);
		// get takes the first started intent off the queue, so the next get can only find a second
		// start.
		Intent signIn = shadowOf(pits).getNextStartedActivity();
		assertNull("started twice", shadowOf(pits).getNextStartedActivity());
		return signIn;
	}

	/** PitsActivity is singleTask: the system hands the sign-in's intent to the running one. */
	private static void backTo(PitsActivity pits, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(PitsActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(from.isFinishing());
		// Hands the intent to the running pits instance through onNewIntent instead of building a
		// new one.
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(pits, intent);
		settle();
	}

	private static void pickContact(PitsActivity pits, int button, String contactId) {
		click(pits, button);
		// The for-result record keeps the request code with the intent, which receiveResult needs
		// to route the picked contact to onActivityResult.
		Intent pick = shadowOf(pits).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(pits).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId)));
		settle();
	}

	private static String angel(Map<String, String> p) {
		// Joins name, mobile, email and angel number with "|" so a whole post is compared in one
		// assertion.
		return p.get("ang_agregar[nombre]") + "|" + p.get("ang_agregar[celular]") + "|" + p.get("ang_agregar[email]") + "|"
				+ p.get("ang_agregar[num_angelito]");
	}

	private static void page(PitsActivity pits, int page) {
		((ViewPager) pits.findViewById(R.id.gallery_pits)).setCurrentItem(page);
		settle();
	}

	private static void back(PitsActivity pits) {
		pits.onBackPressed();
		settle();
	}

	private static void search(PitsActivity pits, String filter) {
		type(pits, R.id.edit_text_search_fav, filter);
		click(pits, R.id.img_search_fav);
	}

	private static List<String> names(PitsActivity pits, int listId) {
		ListView list = (ListView) pits.findViewById(listId);
		List<String> names = new ArrayList<String>();
		// The adapter check covers a list that was never given one, as after a failed load.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((UserSecurity) list.getAdapter().getItem(i)).getFullName());
		}
		return names;
	}

	private static View row(PitsActivity pits, int listId, int position) {
		ListView list = (ListView) pits.findViewById(listId);
		// getChildAt counts only rows that are laid out, starting from the first visible one, so
		// the position is shifted by it; a row off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A finger's tap at the middle of the view, through the window, as far as it reaches. */
	private static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Dispatching from the root lets hit testing choose the view, so the tap reaches the
		// target only where it really lies under that point; UP follows DOWN 50 ms later at the
		// same spot.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	private static void longPress(PitsActivity pits, int position) {
		ListView list = (ListView) pits.findViewById(R.id.list_favorites);
		// Calls the list's long-click listener directly with the row view, position and id,
		// without timing a real press.
		list.getOnItemLongClickListener().onItemLongClick(list, row(pits, R.id.list_favorites, position), position,
				list.getItemIdAtPosition(position));
		settle();
	}
}
