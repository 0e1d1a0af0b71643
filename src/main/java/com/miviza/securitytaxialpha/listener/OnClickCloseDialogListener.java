/*
 * Closes an overlay dialog in two animated stages. A click plays the flip-out animation on the
 * content view, and when that ends the background view fades out and the caller's listener
 * receives that fade's end, for example to remove the dialog. Both ids are looked up in the
 * activity at the moment each step runs.
 */
package com.miviza.securitytaxialpha.listener;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.miviza.securitytaxialpha.R;

public class OnClickCloseDialogListener implements View.OnClickListener {

    Activity currentActivity;
    ViewGroup parentView;
    int idBkg, idContent;
    Animation.AnimationListener listenerToEnd;
    Animation animationOut;

    public OnClickCloseDialogListener(Activity activity, ViewGroup parent, Animation.AnimationListener listenerToEnd, int idBkg, int idContent) {
        this.currentActivity = activity;
        this.parentView = parent;
        this.idBkg = idBkg;
        this.idContent = idContent;
        this.listenerToEnd = listenerToEnd;
        // Loaded once and restarted on every click.
        animationOut = AnimationUtils.loadAnimation(currentActivity,R.anim.anim_flip_out_from_top);

        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {

                currentActivity.findViewById(OnClickCloseDialogListener.this.idBkg).startAnimation(AnimationUtils.loadAnimation(currentActivity.getApplicationContext(), R.anim.anim_fade_out_dialog_bkg));
                // The listener is attached on the UI thread right after startAnimation, before any
                // frame of the fade has run, so listenerToEnd still gets the end callback.
                currentActivity.findViewById(OnClickCloseDialogListener.this.idBkg).getAnimation().setAnimationListener(OnClickCloseDialogListener.this.listenerToEnd);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // From here on the clicked view consumes every touch, so further taps cannot restart the
        // close sequence while it runs.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        currentActivity.findViewById(idContent).startAnimation(animationOut);
    }
}
