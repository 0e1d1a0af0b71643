/*
 * Ends the fade-out of the first monitor dialog by removing its overlay from the activity's parent
 * layout and, when asked, opening the monitor map for the chosen user. The back-key and dialog
 * flags arrive as MyBoolean holders from the caller, so clearing the back flag here is seen by
 * anyone else holding the same object. The work is posted to the parent layout so that it runs on
 * the UI thread after the animation callback returns.
 */
package com.miviza.securitytaxialpha.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.HomeActivity;
import com.miviza.securitytaxialpha.activity.MonitorMapActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.model.MyBoolean;
import com.miviza.securitytaxialpha.model.RequestUser;

public class AnimListenerFadeOutDialogMonitorOne implements Animation.AnimationListener {

    //region PARAM VARS
    GeneralValues goToScreen;
    RequestUser requestUser;
    Activity activity;
    MyBoolean dialogCloseOnScreen;
    /**
     * Resource id of the RelativeLayout that holds the dialog overlay; it is used both to post the
     * work and to remove the overlay.
     */
    int parentLayoutActivityId;
    MyBoolean disableBack;
    //endregion PARAM VARS

    public AnimListenerFadeOutDialogMonitorOne (GeneralValues val, RequestUser toMonitor, Activity activity, MyBoolean dialogOnClose, int parentLayoutId, MyBoolean disableBack){
        this.goToScreen = val;
        this.requestUser = toMonitor;
        this.activity = activity;
        this.dialogCloseOnScreen = dialogOnClose;
        this.parentLayoutActivityId = parentLayoutId;
        this.disableBack = disableBack;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Deferring with post keeps the view removal out of the animation's own end callback.
        activity.findViewById(parentLayoutActivityId).post(new Runnable() {
            @Override
            public void run() {
                //Re-enable back unless the dialog is still flagged on screen and no exit dialog is shown
                if (!dialogCloseOnScreen.getValue() || activity.findViewById(R.id.relative_layout_dialog_exit_monitor) != null) {
                    disableBack.setValue(false);
                }
                //After animation is over remove the back-bar (acting like Dialog)
                RelativeLayout parent = (RelativeLayout) activity.findViewById(parentLayoutActivityId);
                // The cast needs the parent to be a RelativeLayout, or this throws
                // ClassCastException.
                parent.removeView(activity.findViewById(R.id.relative_layout_dialog_monitor_one));

                Intent intent;

                switch (goToScreen){
                    case VAL_NAVIGATION_GO_TO_MONITOR:

                        intent = new Intent(activity, MonitorMapActivity.class);

                        intent.putExtra(GeneralValues.VAL_NAME_TO_MONITOR.getString(), requestUser);
                        intent.putExtra(GeneralValues.VAL_PUBLIC_STATE.getString(), GeneralValues.STATE_PUBLIC_SERVICE_CONNECTED);

                        // Any activity other than HomeActivity is finished so the map replaces it;
                        // HomeActivity stays in the back stack and logs the start-monitor press
                        // instead.
                        if (!(activity instanceof HomeActivity)) {
                            activity.finish();
                        }else{
                            //TRACK
                            ((HomeActivity)activity).getmGaTracker().sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_MONITOR.getString(),GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(), "button_start_monitor", 0L);
                        }

                        activity.startActivity(intent);

                        break;
                    // Any other value only closes the dialog and opens nothing.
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
