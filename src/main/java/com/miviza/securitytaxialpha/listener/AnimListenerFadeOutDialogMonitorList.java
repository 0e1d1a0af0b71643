/*
 * Finishes closing the monitor-list dialog once its fade-out animation ends. It re-enables back
 * navigation through the shared MyBoolean flag and detaches the dialog view from the activity's
 * parent RelativeLayout.
 */
package com.miviza.securitytaxialpha.listener;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.model.MyBoolean;

public class AnimListenerFadeOutDialogMonitorList implements Animation.AnimationListener {

    Activity activity;
    MyBoolean disableBack;
    int parentLayoutActivityId;

    public AnimListenerFadeOutDialogMonitorList(final Activity activity, MyBoolean disableBack, int parentLayoutId) {
        this.activity = activity;
        this.disableBack = disableBack;
        this.parentLayoutActivityId = parentLayoutId;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        //per la rimozione della view
        View rootView = activity.findViewById(parentLayoutActivityId);

        // Posting defers the flag reset and the view removal until after this animation callback
        // returns, instead of changing the view tree from inside it.
        rootView.post(new Runnable() {
            public void run() {
                disableBack.setValue(false);
                ((RelativeLayout) activity.findViewById(parentLayoutActivityId)).removeView(activity.findViewById(R.id.relative_layout_dialog_monitor_list));
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
