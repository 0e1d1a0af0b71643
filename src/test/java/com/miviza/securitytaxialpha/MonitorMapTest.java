/*
 * Follows the monitoring side of a route: accepting a request from home, the map that tracks the
 * cab through the socket service, and the ways a route can end or the socket can drop. Robolectric
 * starts no service, so startService builds ReceiveSocketService from the intent the map asked
 * for. That service talks to the server replacement on its own thread and broadcasts public
 * states, which the tests read back. Because this work runs off the main looper, the tests use
 * waitFor, which keeps stepping until the screen shows the expected text or 20 seconds pass.
 */
package com.miviza.securitytaxialpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.miviza.securitytaxialpha.activity.HomeActivity;
import com.miviza.securitytaxialpha.activity.MonitorMapActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.model.RequestUser;
import com.miviza.securitytaxialpha.model.view.MapOverlay;
import com.miviza.securitytaxialpha.service.core.ReceiveSocketService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import replacement.BackendReplacement;

public class MonitorMapTest extends AppTestCase {

	private static final String ANA = "ana.gomez@example.com";
	private static final String CARLOS = "carlos.ruiz@example.com";

	@Test
	public void acceptedRequestFollowsTheCab() {
		signedIn(CARLOS, "Carlos");
		String route = BackendReplacement.newRoute(ANA, "XYZ789");
		BackendReplacement.addRequest(route, CARLOS);
		HomeActivity home = launch(HomeActivity.class);
		click(home, R.id.img_care_someone);
		assertEquals("Ana Gómez", text(home, R.id.text_view_monitor_one_name));
		click(home, R.id.img_yes);
		MonitorMapActivity map = (MonitorMapActivity) follow(home);
		startService(map);
		waitForStrip(map, "ESPERANDO LA UBICACIÓN DE ANA GÓMEZ");
		// By the time the strip shows waiting, the server already lists the signed-in user as the
		// route's monitor.
		assertEquals(List.of("Carlos Ruiz"), BackendReplacement.monitors(route));
		assertEquals("XYZ789", text(map, R.id.text_monitor_cab_id));

		// After a report at 4.65, -74.05 with state 3, the overlay's first point is in
		// micro-degrees: 4.65 becomes 4650000 and -74.05 becomes -74050000. The orange lamp is
		// fully opaque at 255, and the green one is dimmed to 120.
		BackendReplacement.reportGps(route, 4.65, -74.05, 3);
		waitForStrip(map, "MONITOREANDO A ANA GÓMEZ");
		GeoPoint cab = ((MapOverlay) ((MapView) map.findViewById(R.id.map_monitor_route)).getOverlays().get(0)).getItem(0).getPoint();
		assertEquals(4650000, cab.getLatitudeE6());
		assertEquals(-74050000, cab.getLongitudeE6());
		assertEquals(255, ((ImageView) map.findViewById(R.id.img_orange_state)).getDrawable().getAlpha());
		assertEquals(120, ((ImageView) map.findViewById(R.id.img_green_state)).getDrawable().getAlpha());
		assertTrue(text(map, R.id.text_view_last_received).startsWith("Último reporte: "));

		click(map, R.id.img_call);
		Intent call = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:3001234567", call.getDataString());

		// Back asks whether to stop monitoring; answering no keeps the map open.
		map.onBackPressed();
		settle();
		click(map, R.id.button_no);
		assertFalse(map.isFinishing());

		// A route ended with reason 1 brings the arrival message, and closing that message
		// finishes the map.
		BackendReplacement.finishRoute(route, 1);
		waitForMessage(map, "Ana Gómez llegó bien a su destino.");
		click(map, R.id.button_continue_message_close);
		assertTrue(map.isFinishing());
	}

	@Test
	public void requestListOpensTheChosenRoute() {
		signedIn(CARLOS, "Carlos");
		BackendReplacement.addRequest(BackendReplacement.newRoute(ANA, "ABC123"), CARLOS);
		BackendReplacement.addRequest(BackendReplacement.newRoute("lucia.mora@example.com", "TAX456"), CARLOS);
		HomeActivity home = launch(HomeActivity.class);
		assertEquals("2", text(home, R.id.text_indicator));
		click(home, R.id.img_care_someone);
		ListView list = (ListView) home.findViewById(R.id.list_select_monitor);
		// The second row's route is read before the tap; the started map must get that same route
		// token, and the badge drops from 2 to 1.
		RequestUser second = (RequestUser) list.getItemAtPosition(1);
		tapItem(list, 1);
		RequestUser chosen = (RequestUser) shadowOf(home).getNextStartedActivity().getSerializableExtra(GeneralValues.VAL_NAME_TO_MONITOR.getString());
		assertEquals(second.getTokenRoute(), chosen.getTokenRoute());
		assertEquals("1", text(home, R.id.text_indicator));
	}

	@Test
	public void endingsAndDropsOfTheSocket() {
		signedIn(CARLOS, "Carlos");
		// A route with no request for this user is refused, which shows the closing message. A
		// later socket drop then broadcasts a false-start state, and it must not add a second
		// closing dialog, hence the count of exactly one.
		MonitorMapActivity refused = openMap(BackendReplacement.newRoute(ANA, "ABC123"));
		waitForMessage(refused, "Esta ruta ya terminó o no te invitaron a monitorearla");
		settle();
		BackendReplacement.dropSockets();
		waitFor("false start", () -> states().contains(GeneralValues.STATE_PUBLIC_FALSE_START_MONITORING_ACK));
		settle();
		ViewGroup screen = (ViewGroup) refused.findViewById(R.id.relative_layout_monitor_map);
		int closeDialogs = 0;
		for (int i = 0; i < screen.getChildCount(); i++) {
			closeDialogs += screen.getChildAt(i).getId() == R.id.relative_layout_dialog_message_to_close ? 1 : 0;
		}
		assertEquals(1, closeDialogs);

		String route = BackendReplacement.newRoute(ANA, "XYZ789");
		BackendReplacement.addRequest(route, CARLOS);
		MonitorMapActivity map = openMap(route);
		BackendReplacement.reportGps(route, 4.65, -74.05, 1);
		waitForStrip(map, "MONITOREANDO A ANA GÓMEZ");
		// A drop during monitoring sends the strip back to waiting and broadcasts the lost-network
		// state, while the server still lists the user as the route's monitor.
		BackendReplacement.dropSockets();
		waitForStrip(map, "ESPERANDO LA UBICACIÓN DE ANA GÓMEZ");
		assertTrue(states().contains(GeneralValues.STATE_PUBLIC_CONNECT_LOST_SEARCHING_NETWORK));
		assertEquals(List.of("Carlos Ruiz"), BackendReplacement.monitors(route));
		BackendReplacement.finishRoute(route, 3);
		waitForMessage(map, "Ana Gómez dejó de enviar su ubicación");
		// Once the route has ended with reason 3, another drop must broadcast nothing, so the
		// count of states stays the same.
		int heard = states().size();
		BackendReplacement.dropSockets();
		settle();
		assertEquals(heard, states().size());

		route = BackendReplacement.newRoute(ANA, "TAX456");
		BackendReplacement.addRequest(route, CARLOS);
		map = openMap(route);
		BackendReplacement.finishRoute(route, 2);
		waitForMessage(map, "Ana Gómez canceló su ruta");
	}

	private static MonitorMapActivity openMap(String route) {
		// The number of states broadcast before launch; the service has answered once a new state
		// appears.
		int heard = states().size();
		MonitorMapActivity map = launch(MonitorMapActivity.class, new Intent(context(), MonitorMapActivity.class)
				.putExtra(GeneralValues.VAL_NAME_TO_MONITOR.getString(), new RequestUser(ANA, "Ana Gómez", route, "3001234567", "XYZ789"))
				.putExtra(GeneralValues.VAL_PUBLIC_STATE.getString(), GeneralValues.STATE_PUBLIC_SERVICE_CONNECTED));
		startService(map);
		waitFor("service answered", () -> states().size() > heard);
		return map;
	}

	/** The public states that the socket service has broadcast so far. */
	private static List<Object> states() {
		List<Object> states = new ArrayList<Object>();
		// a copy: the socket service broadcasts from its own thread meanwhile
		for (Intent intent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
			// Only GPS broadcasts carry a public state; their states are collected in broadcast
			// order.
			if (GeneralValues.VAL_BROADCAST_INTENT_GPS.getString().equals(intent.getAction())) {
				states.add(intent.getSerializableExtra(GeneralValues.VAL_PUBLIC_STATE.getString()));
			}
		}
		return states;
	}

	private static void waitForMessage(MonitorMapActivity map, String expected) {
		// The message view exists only while the closing dialog is shown, so it is checked for
		// null first.
		waitFor("message " + expected, () -> map.findViewById(R.id.text_view_message_title_close) != null
				&& text(map, R.id.text_view_message_title_close).equals(expected));
	}

	private static void startService(MonitorMapActivity map) {
		// Passes no flags and start id 1, the values the system gives a first start.
		Robolectric.buildService(ReceiveSocketService.class, shadowOf(map).getNextStartedService()).create().startCommand(0, 1);
	}

	private static void waitForStrip(MonitorMapActivity map, String expected) {
		waitFor("strip " + expected, () -> text(map, R.id.text_view_public_state_monitor).equals(expected));
	}
}
