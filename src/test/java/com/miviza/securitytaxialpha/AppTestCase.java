package com.miviza.securitytaxialpha;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.miviza.securitytaxialpha.activity.FacebookActivity;
import com.miviza.securitytaxialpha.activity.TwitterActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import replacement.BackendReplacement;

/**
 * Runs the app in its host, Robolectric, against the server replacement. Background work of the
 * app's AsyncTasks waits for the next {@link #settle()}, which first lets the screen lay out and
 * animate: on a device the network is slower than a frame.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * AsyncTask work waiting for the next step(). Its lock also guards the move into running, so
	 * the idle check never sees a task in neither place.
	 */
	private static final List<Runnable> held = new ArrayList<Runnable>();
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	/**
	 * Tasks handed to the pool that have not finished yet.
	 */
	private static final AtomicInteger running = new AtomicInteger();

	@Before
	public void startServer() {
		// Server state is static, so it is reset before every test.
		BackendReplacement.start();
		BackendReplacement.reset();
		// Every AsyncTask runnable is kept rather than run, so background work runs only inside
		// step().
		ShadowPausedAsyncTask.overrideExecutor(runnable -> {
			synchronized (held) {
				held.add(runnable);
			}
		});
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs() {
		return context().getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), Context.MODE_PRIVATE);
	}

	/** Stores the user as a login does, with a token the server issued for that account. */
	protected static void signedIn(String email, String firstName) {
		prefs().edit().putBoolean(GeneralValues.REQUIRE_RESET_DATA.getString(), false)
				.putString(GeneralValues.USER_EMAIL.getString(), email)
				.putString(GeneralValues.USER_TOKEN.getString(), BackendReplacement.issueToken(email))
				.putString(GeneralValues.USER_FIRST_NAME.getString(), firstName)
				.putString(GeneralValues.GOOGLE_GCM_RECEIVE_ID.toString(), "registered")
				.putBoolean(GeneralValues.GOOGLE_GCM_SAVED_IN_SERVER.toString(), true)
				.putBoolean(GeneralValues.SHOWCASE_START_HOME.getString(), false)
				.putBoolean(GeneralValues.SHOWCASE_START_PITS.getString(), false)
				.putBoolean(GeneralValues.SHOWCASE_START_MY_MAP.getString(), false)
				.putBoolean(GeneralValues.SHOWCASE_START_MONITOR.getString(), false).commit();
	}

	/**
	 * Signs in to Twitter (its page approved) and Facebook through the app's own sign-in screens,
	 * switches posting to both on, and forgets the screens those sign-ins asked for.
	 */
	protected static void postingOn() {
		TwitterActivity twitter = launch(TwitterActivity.class);
		WebView web = (WebView) twitter.findViewById(R.id.web_view);
		ShadowWebView page = shadowOf(web);
		// The approval URL is built from the oauth_token of the page the Twitter screen loaded. It
		// is fed to the WebViewClient as if the page had redirected there.
		String approve = BackendReplacement.twitterApprovalUrl(Uri.parse(page.getLastLoadedUrl()).getQueryParameter("oauth_token"));
		page.getWebViewClient().shouldOverrideUrlLoading(web, approve);
		settle();
		launch(FacebookActivity.class);
		prefs().edit().putBoolean(GeneralValues.TWITTER_POST_ACTIVATED.getString(), true)
				.putBoolean(GeneralValues.FACEBOOK_POST_ACTIVATED.getString(), true).commit();
		// Drains the screens the sign-ins started, so later getNextStartedActivity calls see only
		// what a test triggers.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	protected static <T extends Activity> T launch(Class<T> activityClass) {
		return launch(activityClass, new Intent(context(), activityClass));
	}

	protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		// setup() takes the activity to resumed and visible. settle() then runs the work that was
		// started on the way.
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		settle();
		return controller.get();
	}

	/** Starts, as the system does, the activity that the given one asked for last. */
	protected static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity was started", next != null);
		try {
			@SuppressWarnings("unchecked")
			Class<Activity> activityClass = (Class<Activity>) Class.forName(next.getComponent().getClassName());
			return launch(activityClass, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets frames, animations, posted work and the app's background tasks run until all is quiet. */
	protected static void settle() {
		int quiet = 0;
		// Quiet means three idle rounds in a row, since a pool thread can post back right after
		// one idle round. After 400 rounds it returns without failing.
		for (int round = 0; round < 400 && quiet < 3; round++) {
			step();
			boolean idle;
			synchronized (held) {
				// Read under the lock, so a batch leaving held is already counted in running.
				idle = held.isEmpty() && running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
			}
			quiet = idle ? quiet + 1 : 0;
		}
	}

	/** Settles until the condition holds (work of other threads, such as sockets, included). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// 20 s of wall time; the condition is polled between steps.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			step();
		}
	}

	private static void step() {
		// Advances the main looper by 100 ms, which runs due frames, animations and posted
		// messages.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<Runnable> batch;
		synchronized (held) {
			// The batch is taken and counted in one locked step. See held.
			batch = new ArrayList<Runnable>(held);
			held.clear();
			running.addAndGet(batch.size());
		}
		for (final Runnable runnable : batch) {
			// A cached pool gives each task its own thread, so a task that blocks does not hold
			// back the rest of the batch.
			pool.execute(() -> {
				try {
					runnable.run();
				} finally {
					// Counted down even if the task throws, or settle() would never see idle.
					running.decrementAndGet();
				}
			});
		}
		try {
			// Real time for pool threads to run and post their results before the next idle check.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	protected static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	protected static void click(View view) {
		assertTrue("nothing to click", view != null);
		view.performClick();
		settle();
	}

	/** Taps the laid-out row at that position of the list, as a finger does. */
	protected static void tapItem(ListView list, int position) {
		// getChildAt takes an index among laid-out rows. For example position 5 with first visible
		// 3 is child 2. The row must be on screen.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		settle();
	}

	/**
	 * Only sets the text; nothing settles.
	 */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
