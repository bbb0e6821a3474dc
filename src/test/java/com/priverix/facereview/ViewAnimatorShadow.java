package com.priverix.facereview;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow keeps the shown child itself and does not wrap an index
 * past the last child as Android does, so a ViewSwitcher filled from code shows nothing; this
 * lets Android's own ViewAnimator code run.
 */
@Implements(ViewAnimator.class)
public class ViewAnimatorShadow extends ShadowViewGroup {
}
