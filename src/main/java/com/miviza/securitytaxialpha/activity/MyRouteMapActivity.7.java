package com.miviza.securitytaxialpha.activity;
import android.view.View;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.google.android.maps.MapActivity;

/**
 * Extends the Google Maps MapActivity and registers as the listener for ShowcaseView events.
 */
public class MyRouteMapActivity extends MapActivity implements ShowcaseView.OnShowcaseEventListener {

    private class onClickListenerChangeState implements View.OnClickListener
    {
    }

}
