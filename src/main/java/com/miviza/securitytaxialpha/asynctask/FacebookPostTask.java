/*
 * Publishes a link story to the user's Facebook feed through the Facebook SDK session.
 * doInBackground stores the five post fields in order: name, caption, description, link and
 * picture URL. It then closes any active session and calls postWall, which opens a session with
 * FacebookCallback attached. Once the session reports an opened state, onSessionStateChange calls
 * publishStory. publishStory asks for publish permission when it is missing, or else posts to
 * me/feed through a RequestAsyncTask. The task's own result is always null; outcomes are only
 * logged.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPostTask extends AsyncTask<String, Void, JSONObject> {

	Activity activity;
	Dialog message;
	String namePost = "";
	String captionPost = "";
	String descriptionPost = "";
	String linkPost = "";
	String picturePostURL = "";
	Bundle savedInstanceState;

	// Permissions required to write in the facebook wall
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
	private UiLifecycleHelper uiHelper;
	private Session.StatusCallback callback;
	private Session.NewPermissionsRequest newPermissionsRequest;

	public FacebookPostTask(Activity act) {
		this.activity = act;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		uiHelper = new UiLifecycleHelper(activity, callback);
		uiHelper.onCreate(null);

		namePost = params[0];
		captionPost = params[1];
		descriptionPost = params[2];
		linkPost = params[3];
		picturePostURL = params[4];

		// Any active session is closed first so that postWall opens one with this task's callback.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().close();
		}

		postWall(savedInstanceState);
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject responseJson) {

	}

	private void postWall(Bundle savedInstanceState) {
		callback = new FacebookCallback();

		newPermissionsRequest = new Session.NewPermissionsRequest(activity,
				PERMISSIONS);

		Session session = Session.getActiveSession();
		// A session that is neither opened nor closed is opened for publishing with the permission
		// list. Any other state goes through openActiveSession with allowLoginUI true, which can
		// show the login screen.
		if (!session.isOpened() && !session.isClosed()) {
			session.openForPublish(new Session.OpenRequest(activity)
					.setPermissions(PERMISSIONS).setCallback(callback));
		} else {
			Session.openActiveSession(activity, true, callback);
		}
	}

	private class FacebookCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	}

	/*
	 * To use Facebook the session must be opened
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {

		// Only an opened state leads to posting; a closed state is just logged and other states
		// are ignored.
		if (state.isOpened()) {
			Log.i("Facebook", "Logged in...");
			publishStory();
		} else if (state.isClosed()) {
			Log.i("Facebook", "Logged out...");
		}
	}

	private void publishStory() {
		Session session = Session.getActiveSession();
		System.out.println("state session: " + session.getState());
		if (session != null) {

			// Check for publish permissions
			List<String> permissions = session.getPermissions();
			// Without publish_actions a permission request is made and the method returns without
			// posting; a post is only sent by a later call once the permission is present.
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				newPermissionsRequest = new Session.NewPermissionsRequest(
						activity, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
				return;
			}

			Bundle postParams = new Bundle();
			postParams.putString("name", namePost);
			postParams.putString("caption", captionPost);
			postParams.putString("description", descriptionPost);
			postParams.putString("link", linkPost);
			postParams.putString("picture", picturePostURL);

			Request.Callback callback = new Request.Callback() {

				@Override
				public void onCompleted(Response response) {
					// A failed request gives a null graph object and the error instead.
					if (response.getGraphObject() == null) {
						Log.i("error FB post", response.getError().getErrorMessage());
						return;
					}
					try {
						String postId = response.getGraphObject()
								.getInnerJSONObject().getString("id");

						System.out.println("sucess, postId: " + postId);
					} catch (JSONException e) {
						Log.i("error FB post", "JSON error " + e.getMessage());
					}
					response.getError();
				}
			};

			// POST to the me/feed graph path creates an entry on the logged-in user's own feed,
			// using the five fields stored by doInBackground.
			Request request = new Request(session, "me/feed", postParams,
					HttpMethod.POST, callback);

			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();

		}
	}

	/**
	 * 
	 * @param subset
	 *            permissions that the application require.
	 * @param superset
	 *            permissions that the user has
	 * @return true if the user accepts the permissions.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		// Returns false at the first required permission missing from superset; an empty subset
		// gives true. Example: subset [publish_actions] against superset [public_profile] gives
		// false.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

}
