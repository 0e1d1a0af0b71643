package com.miviza.securitytaxialpha;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: lets ViewFlipper/ViewAnimator run the framework's own code (children, displayed
 * child and its animations) instead of Robolectric's simplified shadow.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
