/*
 * Click listener that builds an ACTION_VIEW intent from the address in the text_twitter_url string
 * resource and starts it from the given activity, so the system opens whichever app handles that
 * address.
 */
package com.miviza.securitytaxialpha.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.miviza.securitytaxialpha.R;

/**
 * Follow-us button: opens the app's Twitter page in the browser.
 */
public class OnClickGoTwitterListener implements View.OnClickListener {

    Activity activity;

    public OnClickGoTwitterListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.text_twitter_url))));
    }
}
