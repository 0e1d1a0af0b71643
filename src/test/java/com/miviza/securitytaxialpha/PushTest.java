/*
 * Exercises the push path end to end. deliver sends a GCM broadcast to the app's own package,
 * idles the main looper, searches the started services for GCMIntentService, runs it by hand and
 * waits until it stops itself. The first test registers a push id, then sends request messages
 * while Home has window focus and again after it has lost focus, checking the indicator count, the
 * notification and the intent that reopens the app. The second test checks that three messages
 * leave the request list, notifications and Home broadcasts untouched. Pending requests and
 * received calls live in BackendReplacement.
 */
package com.miviza.securitytaxialpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miviza.securitytaxialpha.activity.HomeActivity;
import com.miviza.securitytaxialpha.activity.WelcomeActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.model.RequestUser;
import com.miviza.securitytaxialpha.service.core.GCMIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;

import replacement.BackendReplacement;

public class PushTest extends AppTestCase {

	private static final String ANA = "ana.gomez@example.com";

	@Test
	public void registrationThenRequestMessages() {
		signedIn(ANA, "Ana");
		// The stored push id and the saved-on-server flag are cleared, so the registration below
		// starts unregistered and the three assertions after it show the id stored locally, posted
		// to /push/android/registro and then marked as saved.
		prefs().edit().putString(GeneralValues.GOOGLE_GCM_RECEIVE_ID.toString(), "")
				.putBoolean(GeneralValues.GOOGLE_GCM_SAVED_IN_SERVER.toString(), false).commit();
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		click(welcome, R.id.img_close_sponsor);
		HomeActivity home = (HomeActivity) follow(welcome);
		// Home gets window focus first; with focus, the type 1 message below only raises the
		// on-screen indicator to 1 and posts no notification.
		focus(home, true);

		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "push-ana"));
		assertEquals("push-ana", prefs().getString(GeneralValues.GOOGLE_GCM_RECEIVE_ID.toString(), null));
		assertEquals("push-ana", BackendReplacement.received("/push/android/registro").get(0).get("android_push_registro[token_android]"));
		assertTrue(prefs().getBoolean(GeneralValues.GOOGLE_GCM_SAVED_IN_SERVER.toString(), false));

		// BackendReplacement gets a route request addressed to Ana, so the type 1 message has a
		// pending request to count.
		BackendReplacement.addRequest(BackendReplacement.newRoute("carlos.ruiz@example.com", "ABC123"), ANA);
		deliver(message("1"));
		assertEquals("1", text(home, R.id.text_indicator));
		assertEquals(0, notifications().size());

		click(home, R.id.img_go_to_pits);
		Activity pits = follow(home);
		// With the pits screen in front and Home's focus gone, the second request raises the count
		// to 2 and also shows a notification under the VAL_NOTIFY_MONITOR_REQUEST id.
		focus(home, false);
		BackendReplacement.addRequest(BackendReplacement.newRoute("lucia.mora@example.com", "XYZ789"), ANA);
		deliver(message("1"));
		assertEquals("2", text(home, R.id.text_indicator));
		Notification notification = notifications().getNotification(GeneralValues.VAL_NOTIFY_MONITOR_REQUEST.getInteger());
		assertEquals("Tienes 2 solicitudes de monitoreo", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The notification's PendingIntent carries VAL_START_ASK_REQUEST; launching Welcome with
		// it must finish Welcome at once, clear the notification and leave the monitor-list dialog
		// on the pits screen.
		Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
		assertTrue(reopen.getBooleanExtra(GeneralValues.VAL_START_ASK_REQUEST.getString(), false));
		Activity again = launch(WelcomeActivity.class, reopen);
		assertTrue(again.isFinishing());
		assertEquals(0, notifications().size());
		assertNotNull(pits.findViewById(R.id.relative_layout_dialog_monitor_list));
	}

	@Test
	public void requestMessagesThatChangeNothing() {
		signedIn(ANA, "Ana");
		BackendReplacement.addRequest(BackendReplacement.newRoute("carlos.ruiz@example.com", "ABC123"), ANA);
		ApplicationSecurity application = (ApplicationSecurity) context().getApplicationContext();
		// The test puts in a list of its own so that assertSame at the end proves that none of the
		// three messages replaced it.
		ArrayList<RequestUser> kept = new ArrayList<RequestUser>();
		application.setUsersRequestList(kept);

		// Each message changes one thing: type 2 with Ana signed in, type 1 with the stored token
		// overwritten, and type 1 with another user signed in, for whom the pending request is not
		// meant.
		deliver(message("2"));
		prefs().edit().putString(GeneralValues.USER_TOKEN.getString(), "caducado").commit();
		deliver(message("1"));
		signedIn("lucia.mora@example.com", "Lucía");
		deliver(message("1"));

		assertSame(kept, application.getUsersRequestList());
		assertEquals(0, notifications().size());
		for (Intent broadcast : shadowOf(application).getBroadcastIntents()) {
			assertTrue(!GeneralValues.VAL_BROADCAST_INTENT_NOTIFY_HOME.getString().equals(broadcast.getAction()));
		}
	}

	/**
	 * The tests send "1" for a monitoring request; "2" is shown to change nothing.
	 */
	private static Intent message(String type) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type);
	}

	/** Delivers a push intent to GCMReceiver and runs the service it starts, as the system does. */
	private static void deliver(Intent push) {
		// setPackage restricts the broadcast to this app's receivers.
		context().sendBroadcast(push.setPackage(context().getPackageName()));
		// Idling the main looper runs the receiver; under Robolectric a service it starts is only
		// recorded, not run.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start;
		// Started services are taken in order until one names GCMIntentService; if the queue runs
		// out first, the test fails with the message shown.
		do {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull("GCMReceiver started no service", start);
		} while (start.getComponent() == null || !GCMIntentService.class.getName().equals(start.getComponent().getClassName()));
		// startCommand hands the intent to the IntentService's worker thread, so the test polls
		// until the service stops itself and then settles the UI work it posted.
		final Service service = Robolectric.buildIntentService(GCMIntentService.class, start).create().startCommand(0, 1).get();
		waitFor("the push to be handled", () -> shadowOf(service).isStoppedBySelf());
		settle();
	}

	private static void focus(Activity activity, boolean hasFocus) {
		((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(hasFocus);
		settle();
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
