/*
 * Runs the login screen, which reaches a LoginTask by one of two paths: an email and password
 * typed into the form, or a Facebook ID returned by FacebookActivity. The email path checks its
 * fields and the network before it starts the task. The Facebook path checks the network, opens
 * FacebookActivity for a result, and onActivityResult then starts the task with the returned ID. A
 * link on the screen opens the forgot-password web page, and errors are shown as long toasts.
 */
package com.miviza.securitytaxialpha.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.asynctask.LoginTask;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.util.GeneralUtilities;

public class LoginActivity extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The first slide goes into the flipper at index 0 before the listeners are attached, so
		// views inflated from it can be found from the activity.
		setContentView(R.layout.activity_login);

		((ViewFlipper) findViewById(R.id.flipper_login)).addView(getLayoutInflater().inflate(R.layout.login_layout_slide_1, null), 0);

		((Button) findViewById(R.id.img_button_next_login_1)).setOnClickListener(new LoginButtonClickListener());
		((Button) findViewById(R.id.button_use_facebook_for_login)).setOnClickListener(new LoginFacebookClickListener());

		findViewById(R.id.text_view_login_1).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showWebSiteForgotPass();
			}
		});
	}

	private void showWebSiteForgotPass()
	{
		// The address comes from the forgot-password service entry, and the page opens in
		// whichever app handles ACTION_VIEW for it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(JsonServiceHTTP.SERVICE_URL_FORGOT_PASS.getString()));
		startActivity(browserIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK with the Facebook request code starts a login; a cancelled result does
		// nothing.
		switch (resultCode)
		{
		case Activity.RESULT_OK:

			if (requestCode == GeneralValues.REQUEST_CODE_LOGIN_FACEBOOK.getInteger())
			{
				String facebookID = data.getStringExtra(GeneralValues.USER_ID_FACEBOOK.getString());
				System.out.println("Facebook ID from login: " + facebookID);

				// This task gets two arguments, the Facebook ID and the Android marker, while the
				// email path sends three.
				LoginTask task = new LoginTask(this, JsonServiceHTTP.SERVICE_USER_LOGIN_FB);
				task.execute(facebookID, JsonServiceHTTP.VAL_OUT_ANDROID.getString());
			}

			break;
		case Activity.RESULT_CANCELED:

			break;
		}
	}

	private class LoginButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String inputMail = ((EditText) findViewById(R.id.edit_text_email_login)).getText().toString();
			String inputPass = ((EditText) findViewById(R.id.edit_text_pass_login)).getText().toString();
			String message = "";

			// Checks run in order and only the first failing one sets the message: empty email,
			// then empty password, then email format. For example, an empty email with an empty
			// password reports only the missing email.
			if (inputMail.isEmpty())
				message = getApplicationContext().getString(R.string.error_message_empty_email);
			else if (inputPass.isEmpty())
				message = getApplicationContext().getString(R.string.error_message_empty_pass);
			else if (!GeneralUtilities.checkEmail(inputMail))
				message = getApplicationContext().getString(R.string.error_message_wrong_email);
			
			// An empty message means every check above passed.
			if(message.isEmpty())
			{
				if (GeneralUtilities.isNetworkAvailable(getApplicationContext()))
				{
					LoginTask task = new LoginTask(LoginActivity.this, JsonServiceHTTP.SERVICE_USER_LOGIN);
					// Argument order is email, password, then device type.
					String[] loginData =
					{ inputMail, inputPass, GeneralValues.VAL_USER_DEVICE_ANDROID.getString() };
					task.execute(loginData);
				} else
				{
					Toast toastMessageData = Toast.makeText(getApplicationContext().getApplicationContext(),
							getApplicationContext().getString(R.string.error_no_data_connection), Toast.LENGTH_LONG);
					toastMessageData.show();
				}
			}else
			{
				Toast toastMessage = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
				toastMessage.show();
			}
		}
	}

	private class LoginFacebookClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Without a connection the Facebook screen is not opened and only the toast is shown.
			if (GeneralUtilities.isNetworkAvailable(getApplicationContext()))
			{
				Intent facebookIntent = new Intent(LoginActivity.this, FacebookActivity.class);
				facebookIntent.putExtra(GeneralValues.FB_ACTION.toString(), GeneralValues.FB_LOGIN_SIGNUP);
				// This request code is the one onActivityResult matches before it starts the
				// Facebook login.
				startActivityForResult(facebookIntent, GeneralValues.REQUEST_CODE_LOGIN_FACEBOOK.getInteger());
			} else
			{
				Toast toastMessageData = Toast.makeText(getApplicationContext().getApplicationContext(),
						getApplicationContext().getString(R.string.error_no_data_connection), Toast.LENGTH_LONG);
				toastMessageData.show();
			}

		}
	}

}
