/*
 * Drives the new-route screen, reached from home, in a Robolectric-run app whose server calls go
 * to BackendReplacement. A plate is typed and searched, and the screen's rating stars and dialogs
 * are checked. The route is then started without a monitor, refused for an invalid session, or
 * started after a monitor is chosen in the monitor search screen. Every test goes through
 * searchCab, which signs in and opens the screen, and monitorSearch goes one step further.
 * mapIntent checks the map screen that a created route launches, and BackendReplacement is read
 * afterwards for the form fields the app posted.
 */
package com.miviza.securitytaxialpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.miviza.securitytaxialpha.activity.HomeActivity;
import com.miviza.securitytaxialpha.activity.MonitorSearchActivity;
import com.miviza.securitytaxialpha.activity.MyRouteMapActivity;
import com.miviza.securitytaxialpha.activity.NewRouteActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.model.UserSecurity;

import org.junit.Test;

import java.util.List;

import replacement.BackendReplacement;

public class NewRouteTest extends AppTestCase {

	@Test
	public void ratedCabThenRouteWithoutMonitor() {
		NewRouteActivity newRoute = searchCab("abc123");
		// Child 1 of the flipper holds the cab's details; a refused plate leaves child 0 showing,
		// as plateChecksInOrder asserts.
		assertEquals(1, ((ViewFlipper) newRoute.findViewById(R.id.flipper_new_route)).getDisplayedChild());
		// The plate was typed in lower case and comes back upper-cased, both on screen and in the
		// posted st_crear_ruta[placa] field.
		assertEquals("ABC123", text(newRoute, R.id.text_view_cab_id));
		// ABC123: general 4, two raters, vehicle state 3.5
		assertEquals(R.drawable.ruta_11, icon(newRoute, R.id.linear_layout_qualif_general, 3));
		// Index 4 is the fifth star, past a general rating of 4, and its drawable differs from the
		// fourth star's.
		assertEquals(R.drawable.ruta_20, icon(newRoute, R.id.linear_layout_qualif_general, 4));
		assertEquals(R.drawable.ruta_23, icon(newRoute, R.id.linear_layout_user_state, 0));
		assertEquals(R.drawable.ruta_19, icon(newRoute, R.id.linear_layout_stats_vehicle_state, 2));
		// With a vehicle state of 3.5, the fourth star (index 3) shows the same drawable as the
		// general meter's fifth star, so the half point does not get a drawable of its own here.
		assertEquals(R.drawable.ruta_20, icon(newRoute, R.id.linear_layout_stats_vehicle_state, 3));
		// Ticking the Bogotá box is what makes the map intent carry VAL_TAXIMETER_BOGOTA_ON below.
		click(newRoute, R.id.check_box_bogota);

		click(newRoute, R.id.img_go_to_route);
		// img_go_to_route asks whether a friend should monitor, and img_no declines, so the route
		// is created at once and the map opens with no monitor extra.
		click(newRoute, R.id.img_no);
		Intent map = mapIntent(newRoute);
		assertEquals("ABC123", BackendReplacement.received("/ws/ruta/nueva").get(0).get("st_crear_ruta[placa]"));
		assertEquals("ABC123", map.getStringExtra(GeneralValues.VAL_CAB_ID.getString()));
		assertEquals(GeneralValues.VAL_TAXIMETER_BOGOTA_ON, map.getSerializableExtra(GeneralValues.TAXIMETER_USED.toString()));
		assertNull(map.getSerializableExtra(GeneralValues.SERIALIZABLE_MONITOR.getString()));
		// The new-route screen finishes itself once the map is started.
		assertTrue(newRoute.isFinishing());
	}

	@Test
	public void plateChecksInOrder() {
		// An empty plate is refused before any format check runs.
		NewRouteActivity newRoute = searchCab("");
		assertEquals("Escribe la placa del taxi.", toast());
		// A hyphen is refused even in "ab-12", which is long enough, so the character check comes
		// before the length check; "a-1" fails both and still gets the character message.
		for (String plate : new String[] { "ab-12", "a-1" }) {
			type(newRoute, R.id.edit_text_input_cab_search, plate);
			click(newRoute, R.id.img_search_cab);
			assertEquals("La placa solo puede tener letras y números.", toast());
		}
		// "ab1" passes the character check with three characters, one short of the minimum of 4.
		type(newRoute, R.id.edit_text_input_cab_search, "ab1");
		click(newRoute, R.id.img_search_cab);
		assertEquals("La placa debe tener al menos 4 caracteres.", toast());
		assertEquals(0, ((ViewFlipper) newRoute.findViewById(R.id.flipper_new_route)).getDisplayedChild());
	}

	@Test
	public void cabWithoutRatingThenRouteRefused() {
		NewRouteActivity newRoute = searchCab("tax456");
		assertNotNull(newRoute.findViewById(R.id.relative_layout_dialog_no_qualif));
		// img_dialog_2 dismisses the no-rating dialog, which is taken out of the view tree rather
		// than hidden, so findViewById then returns null.
		click(newRoute, R.id.img_dialog_2);
		assertNull(newRoute.findViewById(R.id.relative_layout_dialog_no_qualif));
		// A token the backend refuses makes route creation fail with the session message, so no
		// map is started.
		prefs().edit().putString(GeneralValues.USER_TOKEN.getString(), "caducado").commit();
		click(newRoute, R.id.img_no);
		assertEquals("Tu sesión no es válida, ingresa de nuevo", toast());
		assertNull(shadowOf(newRoute).getNextStartedActivity());
	}

	@Test
	public void monitorFoundAddedToFavoritesAndAsked() {
		NewRouteActivity newRoute = searchCab("xyz789");
		click(newRoute, R.id.img_go_to_route);
		click(newRoute, R.id.img_yes);
		// peek leaves the intent queued for follow; it is also kept so the monitor search's result
		// can be handed back against it.
		Intent request = shadowOf(newRoute).peekNextStartedActivity();
		assertEquals("XYZ789", request.getStringExtra(GeneralValues.VAL_CAB_ID.getString()));
		MonitorSearchActivity search = (MonitorSearchActivity) follow(newRoute);
		ListView favorites = (ListView) search.findViewById(R.id.list_favorites);
		// Carlos Ruiz is the signed-in user's one favorite.
		assertEquals("Carlos Ruiz", ((UserSecurity) favorites.getItemAtPosition(0)).getFullName());

		type(search, R.id.edit_text_search_monitor_search, "mora");
		click(search, R.id.img_search_button_monitor_search);
		tapItem((ListView) search.findViewById(R.id.list_results_monitor_search), 0);
		assertEquals("Lucía Mora", text(search, R.id.text_view_name_monitor));
		click(search, R.id.img_monitor_start);
		// Choosing a monitor who is not a favorite asks whether to add them; yes posts Lucía's id,
		// 3, to favoritos/agregar, and the screen returns RESULT_OK.
		click(search, R.id.img_yes);
		assertEquals("3", BackendReplacement.received("/ws/favoritos/agregar").get(0).get("fav_agregar[fav_id]"));
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertTrue(search.isFinishing());

		// Robolectric does not pass results between activities by itself, so the monitor search's
		// result is fed back by hand, and settle lets the new-route screen create the route.
		shadowOf(newRoute).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		settle();
		Intent map = mapIntent(newRoute);
		assertEquals("lucia.mora@example.com",
				((UserSecurity) map.getSerializableExtra(GeneralValues.SERIALIZABLE_MONITOR.getString())).getEmail());
		// The backend records exactly one monitoring request for Lucía, naming this route's token,
		// while mapIntent found monitors(token) empty: a request and a route's monitors are kept
		// apart in BackendReplacement.
		assertEquals(List.of(map.getStringExtra(GeneralValues.VAL_ROUTE_TOKEN.getString())),
				BackendReplacement.requestsFor("lucia.mora@example.com"));
	}

	@Test
	public void resultsClosedTwiceThenBackLeavesMonitorSearch() {
		MonitorSearchActivity search = monitorSearch();
		type(search, R.id.edit_text_search_monitor_search, "mora");
		click(search, R.id.img_search_button_monitor_search);
		// Closing the results list twice must not leave the screen; back afterwards still finishes
		// it.
		click(search, R.id.text_close_list_monitor_search);
		click(search, R.id.text_close_list_monitor_search);
		search.onBackPressed();
		assertTrue(search.isFinishing());
	}

	@Test
	public void favoriteChosenAtOnce() {
		MonitorSearchActivity search = monitorSearch();
		// A favorite is returned at once, with no add-to-favorites question, unlike the search
		// result in monitorFoundAddedToFavoritesAndAsked.
		tapItem((ListView) search.findViewById(R.id.list_favorites), 0);
		click(search, R.id.img_monitor_start);
		assertEquals("carlos.ruiz@example.com", ((UserSecurity) shadowOf(search).getResultIntent()
				.getSerializableExtra(GeneralValues.SERIALIZABLE_MONITOR.getString())).getEmail());
		assertTrue(search.isFinishing());
	}

	private static NewRouteActivity searchCab(String plate) {
		// The same account is signed in every time, so the favorites seen later belong to it; the
		// plate is typed as given, empty included.
		signedIn("ana.gomez@example.com", "Ana");
		HomeActivity home = launch(HomeActivity.class);
		click(home, R.id.img_new_route);
		NewRouteActivity newRoute = (NewRouteActivity) follow(home);
		type(newRoute, R.id.edit_text_input_cab_search, plate);
		click(newRoute, R.id.img_search_cab);
		return newRoute;
	}

	/** The monitor search that a new route opens when the user asks a friend to monitor. */
	private static MonitorSearchActivity monitorSearch() {
		NewRouteActivity newRoute = searchCab("abc123");
		click(newRoute, R.id.img_go_to_route);
		click(newRoute, R.id.img_yes);
		return (MonitorSearchActivity) follow(newRoute);
	}

	/** The route map asked for, with the token of a route the server keeps. */
	private static Intent mapIntent(Activity newRoute) {
		// get rather than peek takes the intent off the queue, so a test can read each started map
		// only once.
		Intent map = shadowOf(newRoute).getNextStartedActivity();
		assertEquals(MyRouteMapActivity.class.getName(), map.getComponent().getClassName());
		String token = map.getStringExtra(GeneralValues.VAL_ROUTE_TOKEN.getString());
		assertNotNull(token);
		assertTrue(BackendReplacement.monitors(token).isEmpty());
		return map;
	}

	/**
	 * meter is the id of a ViewGroup whose children are star ImageViews; the result is the
	 * drawable resource a star was created from, compared against R.drawable ids.
	 */
	private static int icon(Activity activity, int meter, int index) {
		ImageView star = (ImageView) ((ViewGroup) activity.findViewById(meter)).getChildAt(index);
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}
}
