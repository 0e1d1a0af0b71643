/*
 * Builds a slider overlay when constructed and shows it on click in two stages: the idBkg view
 * fades in, and its end starts the slider flip-in on the content view. The inflated view joins the
 * parent right away, with both parts invisible. The background swallows every touch it gets.
 */
package com.miviza.securitytaxialpha.listener;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.miviza.securitytaxialpha.R;

public class OnClickOpenSliderListener implements View.OnClickListener {

    Activity currentActivity;
    ViewGroup parentView;
    View dialogView;
    int idBkg, idContent;
    Animation animationIn;

    public OnClickOpenSliderListener(Activity activity, View dialogViewInflated, ViewGroup parentView, int idBkg, int idContent) {
        this.currentActivity = activity;
        this.parentView = parentView;
        this.dialogView = dialogViewInflated;
        this.idBkg = idBkg;
        this.idContent = idContent;
        animationIn = AnimationUtils.loadAnimation(currentActivity.getApplicationContext(), R.anim.anim_fade_in_dialog_bkg);

        dialogView.findViewById(this.idBkg).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        dialogView.findViewById(this.idBkg).setVisibility(View.INVISIBLE);

        dialogView.findViewById(this.idContent).setVisibility(View.INVISIBLE);

        // Constructing a second listener around the same inflated view makes this call fail with
        // IllegalStateException, since the view already has a parent.
        parentView.addView(dialogView);

        animationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // A new slider flip-in animation is loaded for each end of the background fade.
                OnClickOpenSliderListener.this.dialogView.findViewById(OnClickOpenSliderListener.this.idContent).startAnimation(AnimationUtils.loadAnimation(currentActivity.getApplicationContext(), R.anim.anim_flip_in_from_top_slider));
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only attaches the fade without forcing a redraw, so it starts the next time the idBkg
        // view draws. Its end then starts the content flip-in.
        dialogView.findViewById(this.idBkg).setAnimation(animationIn);

    }
}
