package com.miviza.securitytaxialpha.activity;

import android.location.LocationManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.asynctask.DisconnectSocketTaskSend;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.model.MyBoolean;
import com.miviza.securitytaxialpha.service.socket.IOSocket;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.google.android.maps.MapActivity;

public class MyRouteMapActivity extends MapActivity implements ShowcaseView.OnShowcaseEventListener {

    private static int[] $SWITCH_TABLE$com$miviza$securitytaxialpha$enums$GeneralValues;
    LocationManager locationManager;
    LocationMapListener mapListener;
    IOSocket socketHandler;
    MyBoolean disableBack = new MyBoolean(false);
    boolean callDisconnect = false;

    /**
     * Fade-out listener for the exit dialog; goToScreen must be set before the animation ends,
     * since switching on null throws.
     */
    private class AnimListenerFadeOutDialogExit implements  Animation.AnimationListener{

        GeneralValues goToScreen;

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The view removal and screen switch are posted to the root layout so they run on the
            // UI thread after the animation callback returns, not while the animation system is
            // still dispatching it.
            findViewById(R.id.relative_layout_my_route_map).post(new Runnable() {
                public void run() {
                    // Back presses are re-enabled once the exit dialog is gone; a new holder
                    // replaces the old one.
                    disableBack = new MyBoolean(false);
                    ((RelativeLayout)findViewById(R.id.relative_layout_my_route_map)).removeView(findViewById(R.id.relative_layout_dialog_exit_my_route));
                    // Only VAL_NAVIGATION_GO_TO_HOME leaves the screen; any other target just
                    // closes the dialog and stays on the map.
                    switch (goToScreen) {
                        case VAL_NAVIGATION_GO_TO_HOME:
                            // leaving the route: tell the server it was cancelled and stop tracking
                            callDisconnect = true;
                            DisconnectSocketTaskSend taskDisconnect = new DisconnectSocketTaskSend(GeneralValues.SOCKET_VAL_FINISH_CANCEL_ROUTE.getInteger());
                            taskDisconnect.execute(socketHandler);
                            // Location updates are unregistered before finish() so the listener no
                            // longer receives fixes for this finished activity.
                            locationManager.removeUpdates(mapListener);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

}
