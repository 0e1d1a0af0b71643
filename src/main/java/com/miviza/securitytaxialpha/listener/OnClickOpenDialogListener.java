/*
 * Prepares an overlay dialog when constructed and reveals it on click in two stages: the
 * background fades in, and its end starts the content's flip-in animation. The inflated view is
 * added to the parent immediately, with background and content invisible. The background consumes
 * every touch it receives.
 */
package com.miviza.securitytaxialpha.listener;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.miviza.securitytaxialpha.R;

public class OnClickOpenDialogListener implements View.OnClickListener {

    Activity currentActivity;
    ViewGroup parentView;
    View dialogView;
    int idBkg, idContent;
    Animation animationIn;

    public OnClickOpenDialogListener(Activity activity, View dialogViewInflated, ViewGroup parentView, int idBkg, int idContent) {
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

        // This is the only addView for the inflated view. Building a second listener around the
        // same view calls addView on a view that already has a parent, which throws
        // IllegalStateException.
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

                // Loads a fresh flip-in animation each time the background fade ends.
                OnClickOpenDialogListener.this.dialogView.findViewById(OnClickOpenDialogListener.this.idContent).startAnimation(AnimationUtils.loadAnimation(currentActivity.getApplicationContext(), R.anim.anim_flip_in_from_top));
            }
        });
    }

    @Override
    public void onClick(View v) {

        // setAnimation only attaches the fade to the frame_layout_dialog_bkg view without
        // requesting a redraw, so it plays when that view is next drawn.
        dialogView.findViewById(R.id.frame_layout_dialog_bkg).setAnimation(animationIn);

    }
}
