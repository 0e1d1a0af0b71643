package com.miviza.securitytaxialpha.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.HomeActivity;
import com.miviza.securitytaxialpha.activity.MonitorMapActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.model.MyBoolean;
import com.miviza.securitytaxialpha.model.RequestUser;

/**
*   Listener attivato alla fine dell'animazione di scomparsa del dialog contenente la lista di
 * persone di cui devono esser mostrati le richieste al client.
 *
 */

public class AnimListenerFadeOutDialogRequestList implements Animation.AnimationListener {

    Activity activity;
    RequestUser requestUser;
    MyBoolean disableBack;
    int parentLayoutActivityId;

    /**
     * Costruttore
     * @param toMonitor - persona scelta per essere monitorata
     * @param activity - activity in cui si trova il dialog
     * @param parentLayoutId - parent layout in cui si trovano activity
     */
    public AnimListenerFadeOutDialogRequestList(RequestUser toMonitor, final Activity activity, int parentLayoutId, MyBoolean disableBack) {
        // The person chosen for monitoring, passed on to the map activity when the fade-out ends.
        this.requestUser = toMonitor;
        this.activity = activity;
        this.parentLayoutActivityId = parentLayoutId;
        this.disableBack = disableBack;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        //per la rimozione della view
        View rootView = activity.findViewById(parentLayoutActivityId);

        // Dialog removal and the activity switch are posted so they run after the fade-out
        // callback returns, not while the animation system still holds the dialog.
        rootView.post(new Runnable() {
            public void run() {

                // Re-enable activity back
                disableBack.setValue(false);

                // Remove dialog
                ((RelativeLayout) activity.findViewById(parentLayoutActivityId)).removeView(activity.findViewById(R.id.relative_layout_dialog_monitor_list));

                //start la monitor map activity
                Intent messageMonitorIntent = new Intent(activity, MonitorMapActivity.class);
                // The chosen person goes to the map activity as an extra, so RequestUser must be
                // storable in an Intent.
                messageMonitorIntent.putExtra(GeneralValues.VAL_NAME_TO_MONITOR.getString(), requestUser);
                messageMonitorIntent.putExtra(GeneralValues.VAL_PUBLIC_STATE.getString(), GeneralValues.STATE_PUBLIC_SERVICE_CONNECTED);

                // The home activity stays on the back stack; any other activity is finished before
                // the map opens.
                if (!(activity instanceof HomeActivity))
                    activity.finish();

                activity.startActivity(messageMonitorIntent);

            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
