package io.flutter.view;

import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Plain stand-in for Flutter's accessibility bridge, under the name the project's code uses. It
 * takes a hover event only while touch exploration is on.
 */
public class a {
    private final AccessibilityManager accessibilityManager;

    public a(AccessibilityManager accessibilityManager) {
        this.accessibilityManager = accessibilityManager;
    }

    public boolean e(MotionEvent event, boolean ignorePlatformViews) {
        return accessibilityManager.isTouchExplorationEnabled();
    }
}
