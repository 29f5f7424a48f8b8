/*
 * Turns raw sensor angles into one of four fixed activity orientations and applies them, but only
 * while the system auto-rotate setting is on. Each callback first consults the optional
 * orientationCheck, then reads that setting, maps the angle to a quadrant and compares the result
 * with the activity's requested orientation. setManualOrientation records an orientation chosen by
 * hand; while that record is set, sensor results are dropped until the device is turned to the
 * same axis, which clears it.
 */
package com.qihoo.dr.sdk.common.json;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.qihoo.dr.utils.DRLog;

public final class ScreenOrientationListener extends OrientationEventListener {
    private int manualOrientation;
    private boolean manualChanged;
    /**
     * Angle of the last accepted or applied turn; it only feeds the diff value.
     */
    private int lastRotation = 0;
    private Activity activity;

    public ScreenOrientationListener(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public final void setManualOrientation(int requestedOrientation) {
        manualOrientation = requestedOrientation;
        manualChanged = true;
    }

    /**
     * Null lets every callback proceed; returning false makes the callback do nothing at all.
     */
    public OrientationCheck orientationCheck;

    public interface OrientationCheck {
        boolean shouldApply();
    }

    @Override
    public final void onOrientationChanged(int rotation) {
        if (orientationCheck != null && !orientationCheck.shouldApply()) {
            return;
        }
        int diff = Math.abs(rotation - lastRotation);
        DRLog.d("ScreenOrientationEventListener", "1835onOrientationChanged diff = " + diff
                + " mLastRotation = " + lastRotation + " rotation = " + rotation);
        // the rotation threshold is 0, so every change passes
        if (diff < 0) {
            return;
        }
        // A reading of 0 means auto-rotate is off, and 0 is also the default when the setting is
        // absent; either way the sensor never overrides the screen.
        int flag = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        DRLog.d("ScreenOrientationEventListener", "onOrientationChanged flag = " + flag);
        if (flag == 0) {
            return;
        }
        DRLog.w("ScreenOrientationEventListener", "1835onOrientationChanged diff >= ROTATION_THRESHOLD diff = " + diff);
        int newOritaion;
        // Quadrants are centred on 90-degree steps: 90 gives reverse landscape, 180 reverse
        // portrait and 270 landscape. Anything else, including 0, 350 and the unknown value -1,
        // gives portrait.
        if (45 <= rotation && rotation < 135) {
            newOritaion = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (135 <= rotation && rotation < 225) {
            newOritaion = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else if (225 <= rotation && rotation < 315) {
            newOritaion = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            newOritaion = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        DRLog.d("ScreenOrientationEventListener", "onOrientationChanged isManualChangedOrientation = " + manualChanged
                + " mManualChangedOrientation = " + manualOrientation
                + " newOritaion = " + newOritaion);
        if (manualChanged) {
            // Matching axes count as agreement, so a hand-set LANDSCAPE is released by a reading
            // of 100, which maps to reverse landscape. The equality test covers values outside
            // both families.
            boolean checkManualChangedCanceled = (isLandscape(manualOrientation) && isLandscape(newOritaion))
                    || (isPortrait(manualOrientation) && isPortrait(newOritaion))
                    || (manualOrientation == newOritaion);
            if (checkManualChangedCanceled) {
                DRLog.d("ScreenOrientationEventListener", "onOrientationChanged checkManualChangedCanceled");
                manualChanged = false;
                lastRotation = rotation;
            } else {
                // Until the device reaches the hand-set axis, every sensor result is dropped here.
                DRLog.d("ScreenOrientationEventListener", "onOrientationChanged !checkManualChangedCanceled");
                return;
            }
        }
        DRLog.d("ScreenOrientationEventListener", "onOrientationChanged onOrientationChanged newOritaion = "
                + newOritaion + " getRequestedOrientation = " + activity.getRequestedOrientation());
        // The orientation is requested only when it changes, so small movements within one
        // quadrant cause no repeated requests.
        if (newOritaion != activity.getRequestedOrientation()) {
            DRLog.e("ScreenOrientationEventListener", "1835onOrientationChanged setRequestedOrientation newOritaion = " + newOritaion);
            lastRotation = rotation;
            activity.setRequestedOrientation(newOritaion);
        }
    }

    private static boolean isLandscape(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    private static boolean isPortrait(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    }
}
