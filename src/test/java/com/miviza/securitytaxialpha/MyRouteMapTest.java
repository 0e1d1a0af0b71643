/*
 * Exercises the screen of a user riding a route: sharing the route with monitors, the strip of
 * public states driven by socket events, the red alert and its posts to Twitter and Facebook, the
 * tutorial, asking another user to monitor, and arriving. Extra IOSocket clients play the
 * monitors; they join the route on the server replacement and record what they hear. Locations
 * come from the shadow LocationManager. Reconnection settings the screen reads from its own fields
 * are shortened by reflection, so their timing can be observed within one test.
 */
package com.miviza.securitytaxialpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.espiandev.showcaseview.ShowcaseView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.miviza.securitytaxialpha.activity.HomeActivity;
import com.miviza.securitytaxialpha.activity.MonitorSearchActivity;
import com.miviza.securitytaxialpha.activity.MyRouteMapActivity;
import com.miviza.securitytaxialpha.activity.QualifActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.model.UserSecurity;
import com.miviza.securitytaxialpha.model.view.MapOverlay;
import com.miviza.securitytaxialpha.service.socket.IOSocket;
import com.miviza.securitytaxialpha.service.socket.MessageCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import replacement.BackendReplacement;

public class MyRouteMapTest extends AppTestCase {

	private static final String ANA = "ana.gomez@example.com";
	private static final String CARLOS = "carlos.ruiz@example.com";
	private static final String LUCIA = "lucia.mora@example.com";

	@Test
	public void routeIsSharedWithMonitorsAndRedAlerts() throws Exception {
		signedIn(ANA, "Ana");
		// Posting is switched on so that the red alert below is expected to publish to both
		// services.
		postingOn();
		String route = BackendReplacement.newRoute(ANA, "ABC123");
		BackendReplacement.addRequest(route, CARLOS);
		MyRouteMapActivity map = launch(MyRouteMapActivity.class, routeIntent(route));
		// The strip shows the upper-cased starting text until a monitor joins.
		waitForStrip(map, upper(R.string.text_send_gps_starting));

		List<String> heard = new CopyOnWriteArrayList<String>();
		monitor(route, CARLOS, heard);
		waitForStrip(map, "CARLOS RUIZ ESTÁ MONITOREANDO TU RUTA");

		// A location at 4.6097, -74.0817 is sent over the socket, toasted as on-line and drawn as
		// a marker at 4609700, -74081700 micro-degrees.
		fix(4.6097, -74.0817);
		waitFor("fix sent", () -> String.valueOf(BackendReplacement.lastGps(route)).contains("4.6097"));
		assertEquals(context().getString(R.string.gps_on_line), toast());
		MapView mapView = (MapView) map.findViewById(R.id.map_my_route);
		GeoPoint marker = ((MapOverlay) mapView.getOverlays().get(0)).getItem(0).getPoint();
		assertEquals(4609700, marker.getLatitudeE6());
		assertEquals(-74081700, marker.getLongitudeE6());

		click(map, R.id.img_state_red);
		// The red button is checked three ways: the last location sent holds state 4, the alert
		// form carries the route token, and the danger dialog opens.
		waitFor("red state sent", () -> BackendReplacement.lastGps(route).contains("\"state\":4"));
		assertEquals(route, BackendReplacement.received("/ws/alerta/activar").get(0).get("activar_alerta_roja[token_ruta]"));
		assertNotNull(map.findViewById(R.id.relative_layout_dialog_user_danger));
		waitFor("posts", () -> BackendReplacement.tweets().size() == 1 && BackendReplacement.facebookPosts().size() == 1);
		// The tweet names the plate and gives a follow link built from the route token; the
		// Facebook post's name field names the plate.
		assertTrue(BackendReplacement.tweets().get(0).contains("ABC123 - sigue mi ruta: http://www.app-backend.example/monitoreo/" + route));
		assertEquals("Estoy en peligro en el taxi de placa ABC123", BackendReplacement.facebookPosts().get(0).get("name"));
		// The red button's image is switched to the ruta_36 drawable.
		assertEquals(R.drawable.ruta_36, shadowOf(((ImageView) map.findViewById(R.id.img_state_red)).getDrawable()).getCreatedFromResId());

		waitFor("danger dialog gone", () -> map.findViewById(R.id.relative_layout_dialog_user_danger) == null);
		// Replaces the stored token so that the server refuses the next alert.
		prefs().edit().putString(GeneralValues.USER_TOKEN.getString(), "caducado").commit();
		click(map, R.id.img_state_red); // an alert the server refuses is told, and not published
		assertEquals(context().getString(R.string.error_message_server_null), toast());
		assertEquals(1, BackendReplacement.tweets().size());
		waitFor("danger dialog gone", () -> map.findViewById(R.id.relative_layout_dialog_user_danger) == null);
		// Back asks whether to end the route; yes relays finish_route with reason 2 to the
		// monitor's socket and returns home.
		map.onBackPressed();
		settle();
		click(map, R.id.button_yes);
		waitFor("cancel relayed", () -> heard.contains("finish_route {\"reason\":2}"));
		assertEquals(HomeActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertTrue(map.isFinishing());
	}

	@Test
	public void stripFollowsSocketEvents() throws Exception {
		signedIn(ANA, "Ana");
		// A route owned by another account cannot start; the strip and the closing message both
		// show the cannot-start text.
		MyRouteMapActivity refused = launch(MyRouteMapActivity.class, routeIntent(BackendReplacement.newRoute(LUCIA, "TAX456")));
		waitForStrip(refused, upper(R.string.text_send_gps_cant_start));
		assertEquals(context().getString(R.string.text_send_gps_cant_start), text(refused, R.id.text_view_message_title_close));

		String route = BackendReplacement.newRoute(ANA, "ABC123");
		BackendReplacement.addRequest(route, CARLOS);
		BackendReplacement.addRequest(route, LUCIA);
		// Built with a controller kept for later, so that the activity can be paused, stopped and
		// destroyed at the end.
		ActivityController<MyRouteMapActivity> controller = Robolectric.buildActivity(MyRouteMapActivity.class, routeIntent(route)).setup();
		MyRouteMapActivity map = controller.get();
		waitForStrip(map, upper(R.string.text_send_gps_starting));
		List<String> heard = new CopyOnWriteArrayList<String>();
		IOSocket carlos = monitor(route, CARLOS, heard);
		waitForStrip(map, "CARLOS RUIZ ESTÁ MONITOREANDO TU RUTA");
		IOSocket lucia = monitor(route, LUCIA, heard);
		// The strip counts monitors: one shows that monitor's name, two show the number, none
		// shows nobody, and each disconnect lowers the count.
		waitForStrip(map, "2 PERSONAS MONITOREAN TU RUTA");
		carlos.disconnect();
		waitForStrip(map, "LUCÍA MORA ESTÁ MONITOREANDO TU RUTA");
		lucia.disconnect();
		waitForStrip(map, "NADIE ESTÁ MONITOREANDO TU RUTA");

		// one try: the reconnection made during its wait is no time-out
		retrySetting(map, "retryNum", 1);
		// The first wait is 2000 ms; sleeping 2500 ms after the drop lets that wait run out, and
		// the closing message must still be absent.
		retrySetting(map, "milisecsDelay", 2000);
		BackendReplacement.dropSockets();
		waitForStrip(map, upper(R.string.text_send_gps_starting));
		Thread.sleep(2500);
		settle();
		assertNull(map.findViewById(R.id.text_view_message_title_close));

		// Reason 3 on this side shows the server time-out text on the strip and in the closing
		// message; a later drop and a new location leave the strip unchanged.
		BackendReplacement.finishRoute(route, 3);
		waitForStrip(map, upper(R.string.text_time_out_server));
		assertEquals(context().getString(R.string.text_time_out_server), text(map, R.id.text_view_message_title_close));
		BackendReplacement.dropSockets();
		settle();
		fix(4.6, -74.1);
		assertEquals(upper(R.string.text_time_out_server), text(map, R.id.text_view_public_state));
		click(map, R.id.button_continue_message_close);
		assertTrue(map.isFinishing());
		// After the screen is destroyed, the server replacement must hold the 4.6, -74.1 location
		// as the route's first queued point.
		controller.pause().stop().destroy();
		settle();
		assertEquals(4.6, ((Map<?, ?>) BackendReplacement.queuedPoints(route).get(0)).get("latitude"));
	}

	@Test
	public void tutorialThenAskMonitorAndArrive() {
		signedIn(ANA, "Ana");
		prefs().edit().putBoolean(GeneralValues.SHOWCASE_START_MY_MAP.getString(), true).commit();
		String route = BackendReplacement.newRoute(ANA, "ABC123");
		BackendReplacement.addRequest(route, CARLOS);
		MyRouteMapActivity map = launch(MyRouteMapActivity.class, routeIntent(route));
		waitForStrip(map, upper(R.string.text_send_gps_starting));
		// A location comes first; then four OK taps walk the tutorial in order (ask monitor, my
		// state, red button, arrive), and the flag is cleared after the last.
		fix(4.6, -74.1);
		for (int title : new int[] { R.string.text_showcase_title_ask_monitor, R.string.text_showcase_title_my_state,
				R.string.text_showcase_title_red_button, R.string.text_showcase_title_arrive }) {
			assertEquals(context().getString(title), okShowcase(map));
		}
		assertFalse(prefs().getBoolean(GeneralValues.SHOWCASE_START_MY_MAP.getString(), true));

		click(map, R.id.img_go_to_search_monitor);
		ShadowActivity.IntentForResult search = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(MonitorSearchActivity.class.getName(), search.intent.getComponent().getClassName());
		// The search result is delivered by hand; the chosen user is sent a request for this
		// route.
		shadowOf(map).receiveResult(search.intent, Activity.RESULT_OK,
				new Intent().putExtra(GeneralValues.SERIALIZABLE_MONITOR.getString(), new UserSecurity(3, LUCIA, "Lucía Mora")));
		settle();
		assertEquals(List.of(route), BackendReplacement.requestsFor(LUCIA));

		// Arriving opens the rating screen with the plate and ends the route on the server, which
		// clears the other monitor's pending request.
		click(map, R.id.img_arrive_click);
		Intent rating = shadowOf(map).getNextStartedActivity();
		assertEquals(QualifActivity.class.getName(), rating.getComponent().getClassName());
		assertEquals("ABC123", rating.getStringExtra(GeneralValues.VAL_CAB_ID.getString()));
		waitFor("route ended on the server", () -> BackendReplacement.requestsFor(CARLOS).isEmpty());
	}

	/** Sets one of the route map's reconnection settings (tries, or the first wait in ms). */
	private static void retrySetting(MyRouteMapActivity map, String name, int value) throws Exception {
		// getDeclaredField finds only fields declared on MyRouteMapActivity itself, not inherited
		// ones, and setInt requires the field to be an int.
		Field field = MyRouteMapActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setInt(map, value);
	}

	/** Taps OK on the tutorial step on top; gives its title. */
	private static String okShowcase(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The ShowcaseView is the last child of the content view; its first child is the panel,
		// which holds the title at index 0 and the OK button at index 2.
		ViewGroup panel = (ViewGroup) ((ShowcaseView) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		String title = ((TextView) panel.getChildAt(0)).getText().toString();
		click(panel.getChildAt(2));
		return title;
	}

	private static Intent routeIntent(String route) {
		// The monitor extra is put as a null Serializable; the cast selects the Serializable
		// overload of putExtra.
		return new Intent(context(), MyRouteMapActivity.class).putExtra(GeneralValues.VAL_ROUTE_TOKEN.getString(), route)
				.putExtra(GeneralValues.SERIALIZABLE_MONITOR.getString(), (java.io.Serializable) null)
				.putExtra(GeneralValues.VAL_CAB_ID.getString(), "ABC123")
				.putExtra(GeneralValues.TAXIMETER_USED.toString(), GeneralValues.VAL_TAXIMETER_OFF);
	}

	private static String upper(int text) {
		return context().getString(text).toUpperCase();
	}

	private static void waitForStrip(Activity map, String expected) {
		waitFor("strip " + expected, () -> text(map, R.id.text_view_public_state).equals(expected));
	}

	private static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// Delivers the location to the app's GPS listeners; settle then lets it reach the screen
		// and the socket.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		settle();
	}

	/** Another user's device joining the route as its monitor; the events it hears go to heard. */
	private static IOSocket monitor(String route, String email, List<String> heard) {
		// A one-element array lets the callback, which is created before the socket exists, reach
		// the socket in onConnect.
		IOSocket[] socket = new IOSocket[1];
		socket[0] = new IOSocket(GeneralValues.URL_SOCKET_URL_PORT.getString(), new MessageCallback() {
			public void on(String event, JSONObject... data) {
				// Each event is recorded as its name, a space and its first JSON payload, the form
				// the finish_route check expects.
				heard.add(event + " " + data[0]);
			}

			public void onMessage(String message) {
			}

			public void onMessage(JSONObject message) {
			}

			public void onConnect() {
				try {
					// On connecting, the client announces itself as the route's monitor, using a
					// token the server issued for that account.
					socket[0].emit(GeneralValues.SOCKET_EVENT_MONITOR_START.getString(), new JSONObject().put("email", email)
							.put("token", BackendReplacement.issueToken(email)).put("token_ruta", route), null);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}

			public void onDisconnect() {
			}

			public void onConnectFailure() {
			}
		});
		// The monitor count before connecting; waiting for it to grow confirms that the join
		// reached the server.
		int joined = BackendReplacement.monitors(route).size();
		socket[0].connect();
		waitFor("monitor joined", () -> BackendReplacement.monitors(route).size() > joined);
		return socket[0];
	}
}
