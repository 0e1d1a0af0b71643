/*
 * Closes a slider overlay in two animated stages. A click runs the slider flip-out on the content
 * view; its end starts the background fade-out on the idBkg view, whose end goes to the caller's
 * listener to finish the teardown. Ids are resolved in the activity when each step runs, not at
 * construction.
 */
package com.miviza.securitytaxialpha.listener;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.miviza.securitytaxialpha.R;

public class OnClickCloseSliderListener implements View.OnClickListener {

    Activity currentActivity;
    ViewGroup parentView;
    int idBkg, idContent;
    Animation.AnimationListener listenerToEnd;
    Animation animationOut;

    public OnClickCloseSliderListener(Activity activity, ViewGroup parent, Animation.AnimationListener listenerToEnd, int idBkg, int idContent) {
        this.currentActivity = activity;
        this.parentView = parent;
        this.idBkg = idBkg;
        this.idContent = idContent;
        this.listenerToEnd = listenerToEnd;
        // One instance, loaded here and reused on each click.
        animationOut = AnimationUtils.loadAnimation(currentActivity,R.anim.anim_flip_out_from_top_slider);

        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {

                currentActivity.findViewById(OnClickCloseSliderListener.this.idBkg).startAnimation(AnimationUtils.loadAnimation(currentActivity.getApplicationContext(), R.anim.anim_fade_out_dialog_bkg));
                // Set immediately after startAnimation on the same thread, before the fade draws
                // its first frame, so the end callback still reaches listenerToEnd.
                currentActivity.findViewById(OnClickCloseSliderListener.this.idBkg).getAnimation().setAnimationListener(OnClickCloseSliderListener.this.listenerToEnd);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Consuming all touches on the clicked view stops it from starting this close sequence a
        // second time by touch.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        currentActivity.findViewById(idContent).startAnimation(animationOut);
    }
}
