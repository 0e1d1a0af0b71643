package com.miviza.securitytaxialpha.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Facebook sign-in screen: opens a session that stays the active one, reads the user's profile
 * ("me") and gives it back to a caller that waits for a result; started without one, it marks
 * Facebook as ready and goes back to PitsActivity, as TwitterOAuthTask does for Twitter.
 */
public class FacebookActivity extends Activity
{
	// Read permissions for the profile fields that are not public
	private static final List<String> PERMISSIONS = Arrays.asList("email", "user_birthday");

	private Dialog message;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The dialog stays up until the profile request answers; UserCallback dismisses it first
		// thing.
		message = new Dialog(this, R.style.NoTitleDialog);
		message.setContentView(R.layout.dialog_async_task);
		TextView text = (TextView) message.findViewById(R.id.text_view_dialog_task);
		text.setText(getText(R.string.text_please_wait));
		message.show();

		Session session = new Session(this);
		Session.setActiveSession(session);
		// Any state change calls SessionCallback, so opening, opened and closed states all come
		// there.
		session.openForRead(new Session.OpenRequest(this).setPermissions(PERMISSIONS).setCallback(new SessionCallback()));
	}

	private class SessionCallback implements Session.StatusCallback
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			// Only an opened session asks for the profile; other states, a failed open among them,
			// start no request.
			if (state.isOpened())
			{
				Request request = new Request(session, "me", null, HttpMethod.GET, new UserCallback());
				// RequestAsyncTask keeps the network call off the main thread; the answer goes to
				// UserCallback.
				new RequestAsyncTask(request).execute();
			}
		}
	}

	private class UserCallback implements Request.Callback
	{
		@Override
		public void onCompleted(Response response)
		{
			// Dismissed before any branch, so every outcome closes the dialog.
			message.dismiss();

			// Stays null on an error; both branches below read null as a failed sign-in.
			JSONObject user = null;
			if (response.getError() == null)
			{
				user = response.getGraphObject().getInnerJSONObject();
			} else
			{
				Log.e("error Facebook sign-in", response.getError().getErrorMessage());
			}

			// Welcome and Login wait for a result; PitsActivity starts this screen without one.
			if (getCallingActivity() != null)
			{
				if (user != null)
				{
					Intent data = new Intent();
					// optString gives "" for a missing field, so every extra is set, possibly
					// empty.
					data.putExtra(GeneralValues.USER_ID_FACEBOOK.getString(), user.optString(JsonServiceHTTP.VAR_IN_JSON_FB_ID_USER.getString()));
					data.putExtra(GeneralValues.USER_FIRST_NAME.getString(), user.optString(JsonServiceHTTP.VAR_IN_JSON_FB_FIRST_NAME.getString()));
					data.putExtra(GeneralValues.USER_SECOND_NAME.getString(), user.optString(JsonServiceHTTP.VAR_IN_JSON_FB_SECOND_NAME.getString()));
					data.putExtra(GeneralValues.USER_EMAIL.getString(), user.optString(JsonServiceHTTP.VAR_IN_JSON_FB_MAIL.getString()));
					// A birthday that is absent or not granted arrives as "", which toBornDate
					// turns into "".
					data.putExtra(GeneralValues.USER_BORN_DATE.getString(), toBornDate(user.optString(JsonServiceHTTP.VAR_IN_JSON_FB_BIRTHDAY.getString())));
					data.putExtra(GeneralValues.USER_GENDER.getString(), toGender(user.optString(JsonServiceHTTP.VAR_IN_JSON_FB_GENDER.getString())));
					setResult(RESULT_OK, data);
				} else
				{
					setResult(RESULT_CANCELED);
				}
			} else
			{
				Editor edit = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), Context.MODE_PRIVATE).edit();
				// Written as false on failure too, so an earlier true does not survive a failed
				// sign-in.
				edit.putBoolean(GeneralValues.FACEBOOK_READY_AUTH.getString(), user != null);
				edit.commit();

				Intent intent = new Intent(FacebookActivity.this, PitsActivity.class);
				// The extra is the enum constant itself, not its string.
				intent.putExtra(GeneralValues.VAL_ON_NEW_INTENT_FROM.getString(), GeneralValues.FACEBOOK_READY_AUTH);
				startActivity(intent);
			}

			// Reached on every path, so this screen never stays on the stack.
			finish();
		}
	}

	/**
	 * The Graph gives "MM/dd/yyyy"; sign-up keeps the date picker's "d/M/yyyy". Without a full
	 * date the user picks it at sign-up.
	 */
	private String toBornDate(String birthday)
	{
		try
		{
			// For example "03/07/1990" becomes "7/3/1990". Locale.US keeps the digits ASCII on any
			// device, and a value without a year throws ParseException.
			return new SimpleDateFormat("d/M/yyyy", Locale.US).format(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(birthday));
		} catch (ParseException e)
		{
			return "";
		}
	}

	private String toGender(String gender)
	{
		// Any other value, "" included, maps to "".
		if (gender.equals(JsonServiceHTTP.VAL_IN_JSON_FB_MALE.getString()))
		{
			return GeneralValues.VAL_GENDER_MALE.getString();
		} else if (gender.equals(JsonServiceHTTP.VAL_IN_JSON_FB_FEMALE.getString()))
		{
			return GeneralValues.VAL_GENDER_FEMALE.getString();
		}
		return "";
	}

}
