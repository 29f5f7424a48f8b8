/*
 * Gathers helpers for screen size, status bar height and the look of the system bars.
 * setTransparentStatusBar is the main entry: it picks window flags by API level, colours the
 * status and navigation bars and allows drawing into the display cutout. It then calls
 * setStatusTextColor, which chooses a Meizu, MIUI or standard route for dark or light status
 * icons. Night mode forces light icons in both methods. Screen width and height are cached in
 * static fields after the first non-zero read.
 */
package com.qihoo.dr.sdk.common.json;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.qihoo.dr.sdk.common.R;
import com.qihoo.dr.sdk.common.app.SharedHolder;
import com.qihoo.dr.utils.DRLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ScreenUtils {
    /**
     * Zero means not yet measured. After the first non-zero read the value is kept for the life of
     * the class, so it reflects the orientation at that moment; a phone first measured in
     * landscape keeps returning the landscape width.
     */
    private static int screenWidth;
    private static int screenHeight;

    public static int getScreenWidth(Context context) {
        if (screenWidth > 0) {
            return screenWidth;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;

        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight > 0) {
            return screenHeight;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;

        return screenHeight;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own status_bar_height dimension. A result of 0 means the name
        // was not found and -1 means the lookup threw; both fall back to the app's dimension
        // below.
        int statusHeight = getInternalDimensionSize(context.getResources(), STATUS_BAR_HEIGHT_RES_NAME);
        DRLog.d("ScreenUtils", "getStatusBarHeight getInternalDimensionSize ret = " + statusHeight);
        if (statusHeight <= 0) {
            statusHeight = context.getResources().getDimensionPixelSize(R.dimen.dr_immersed_titlebar_normal_paddign_top);
        }
        return statusHeight;
    }

    private static int getInternalDimensionSize(Resources res, String key) {
        int result = 0;
        try {
            int resourceId = res.getIdentifier(key, "dimen", "android");
            // getIdentifier returns 0 for an unknown name, which leaves the result at 0.
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
        } catch (Throwable t) {
            DRLog.e("ScreenUtils", "getInternalDimensionSize", t);
            return -1;
        }
        return result;
    }

    private static final String STATUS_BAR_HEIGHT_RES_NAME = "status_bar_height";

    /**
     * The window supplies the flags, and the activity is used only by the pre-Lollipop tint route
     * and the resizer. A null window does nothing, and any exception thrown along the way is
     * logged, not rethrown.
     */
    public static void setTransparentStatusBar(Window window, Activity activity, boolean dartText) {
        if (window == null) {
            return;
        }
        try {
            // Night mode forces the light-icon variant, so the bar colours chosen below and the
            // later icon call agree.
            if (isNightMode(SharedHolder.getContext())) {
                dartText = false;
            }
            // On API 19 and 20 the status bar stays translucent because of this flag; from API 21
            // on, the next block clears it again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    window.setAttributes(attributes);
                } catch (Throwable t) {
                    DRLog.e("ScreenUtils", "setTranslucentStatus", t);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setStatusBarColor takes effect only without FLAG_TRANSLUCENT_STATUS and with
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, hence the clear here and the add below. The
                // layout flags let content extend under the status bar.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // API 21 and 22 have no light status bar flag, so dark text gets a faint black
                // backdrop there instead of dark icons. Every other case gets a fully transparent
                // bar.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && dartText) {
                    window.setStatusBarColor(Color.parseColor("#13000000"));
                } else {
                    window.setStatusBarColor(Color.parseColor("#00000000"));
                }
                // Dark text pairs with the main-tab colour and dark navigation buttons; light text
                // pairs with the dark colour. Both helpers act only from API 26.
                if (dartText) {
                    try {
                        DRLog.d("ScreenUtils", "setNavigationBarMainTabColor");
                        setNavigationBarColor(window, SharedHolder.getContext().getResources().getColor(R.color.dr_main_tab_background_color));
                        setNavigationBarBtnColor(window, true);
                    } catch (Throwable t) {
                        DRLog.e("ScreenUtils", "setNavigationBarMainTabColor", t);
                    }
                } else {
                    try {
                        DRLog.d("ScreenUtils", "setNavigationBarDarkColor");
                        setNavigationBarColor(window, SharedHolder.getContext().getResources().getColor(R.color.dr_navigation_bar_background_color_dark));
                        setNavigationBarBtnColor(window, false);
                    } catch (Throwable t) {
                        DRLog.e("ScreenUtils", "setNavigationBarDarkColor", t);
                    }
                }
            } else {
                // older systems: tint the status bar through an overlay view
                SystemBarTintManager tintManager = new SystemBarTintManager(activity);
                // The tint view is shown only when the status bar is available.
                tintManager.setStatusBarTintEnabled(true);
                // The tint manager is used below API 21, which includes API 19 and 20, where the
                // translucent flag was also set.
                if (!dartText) {
                    tintManager.setStatusBarTintResource(R.color.dr_transparent);
                } else {
                    tintManager.setStatusBarTintResource(R.color.dr_status_bar_color_v22);
                }
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    // SHORT_EDGES lets the window lay out into a cutout on the short edges,
                    // matching the full-screen layout flags set above.
                    attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(attributes);
                }
            } catch (Throwable t) {
                DRLog.e("ScreenUtils", "fitCutoutMode", t);
            }
            // Placed after the flag changes above because it resets the system UI
            // visibility value.
            setStatusTextColor(dartText, window);
            // Only the adjust-resize soft input mode gets a SoftKeyboardResizer; this method does
            // not keep the new instance.
            if (isResizeInputSoftMode(window)) {
                new SoftKeyboardResizer(activity);
            }
        } catch (Throwable t) {
            DRLog.e("ScreenUtils", "setStatusBarBgTransparent", t);
        }
    }

    private static void setNavigationBarColor(Window window, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.setNavigationBarColor(color);
            }
        } catch (Throwable t) {
            DRLog.e("ScreenUtils", "setNavigationBarColor", t);
        }
    }

    /**
     * isDart true sets SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR for dark buttons, and false clears it.
     * All other visibility bits are read and written back unchanged. Below API 26 nothing happens.
     */
    private static void setNavigationBarBtnColor(Window window, boolean isDart) {
        try {
            DRLog.d("ScreenUtils", "setNavigationBarBtnColor isDark = " + isDart);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
                if (isDart) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            }
        } catch (Throwable t) {
            DRLog.e("ScreenUtils", "setNavigationBarBtnColor", t);
        }
    }

    private static boolean isResizeInputSoftMode(Window window) {
        try {
            final WindowManager.LayoutParams attrs = window.getAttributes();
            // The mask separates the adjust bits from the state bits. ADJUST_RESIZE combined with
            // STATE_HIDDEN is 0x12, and 0x12 & 0xf0 gives 0x10, so the check still passes. Any
            // failure answers false.
            int after = attrs.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
            DRLog.d("ScreenUtils", "isResizeInputSoftMode attrs.softInputMode = " + attrs.softInputMode + " after mask = " + after);
            return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE == after;
        } catch (Throwable t) {
            DRLog.e("ScreenUtils", "isResizeInputSoftMode", t);
        }
        return false;
    }

    /**
     * On the generic path this replaces the system UI visibility flags rather than adding to them;
     * dark text keeps only the light navigation bar flag.
     * Dark text below API 23 leaves the flags unchanged.
     */
    public static void setStatusTextColor(boolean isDart, Window window) {
        DRLog.d("ScreenUtils", "setStatusTextColor useDart = " + isDart);
        if (isNightMode(SharedHolder.getContext())) {
            isDart = false;
        }
        // A Meizu smart bar takes priority, then MIUI, then the standard flags. Neither vendor
        // route touches the system UI visibility.
        if (hasSmartBar()) {
            setMeizuStatusTextColor(isDart, window);
            return;
        }
        if (isMiui()) {
            setMiuiStatusTextColor(isDart, window);
        } else {
            if (isDart) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only the light navigation bar bit survives from the current flags, so a
                    // navigation button colour set earlier is kept while other bits are dropped.
                    int keep = window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    window.getDecorView().setSystemUiVisibility(keep | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            } else {
                // This also clears SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, so the navigation buttons
                // turn light as well.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    private static void setMeizuStatusTextColor(boolean dartFont, Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        try {
            Class<?> instance = Class.forName("android.view.WindowManager$LayoutParams");
            // The flag value is read by reflection and then set or cleared in the hidden
            // meizuFlags field of the window's attribute object. A missing field ends in a printed
            // stack trace and no change.
            int value = instance.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON").getInt(params);
            Field darkFlag = instance.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            int meizuFlags = darkFlag.getInt(params);
            if (dartFont) {
                meizuFlags |= value;
            } else {
                meizuFlags &= ~value;
            }
            darkFlag.set(params, meizuFlags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setMiuiStatusTextColor(boolean dartFont, Window window) {
        Class<? extends Window> clazz = window.getClass();
        try {
            @SuppressLint("PrivateApi") Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            // setExtraFlags takes a value and a mask. Passing the flag as both sets it; passing 0
            // with the flag as mask clears only that bit.
            @SuppressLint("PrivateApi") Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (dartFont) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isMiui() {
        try {
            final BuildPropReader buildPropReader = new BuildPropReader();
            // A non-null value for any of the three MIUI properties marks the device as MIUI. A
            // read failure counts as not MIUI.
            return (buildPropReader.getProperty("ro.miui.ui.version.code") != null
                    || buildPropReader.getProperty("ro.miui.ui.version.name") != null
                    || buildPropReader.getProperty("ro.miui.internal.storage") != null);
        } catch (final IOException e) {
            return false;
        }
    }

    private static boolean hasSmartBar() {
        try {
            Method method;
            //noinspection JavaReflectionMemberAccess
            method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (Exception ignored) {

        }
        return false;
    }

    private static boolean isNightMode(Context context) {
        boolean ret = false;
        try {
            // Only the night bits of uiMode are compared with UI_MODE_NIGHT_YES, so the undefined
            // and NO values both give false, as does any thrown error.
            int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            ret = (uiMode == Configuration.UI_MODE_NIGHT_YES);
            DRLog.d("ScreenUtils", "isNightMode context = " + context + " uiMode = " + uiMode + " ret = " + ret);
        } catch (Throwable t) {
            DRLog.e("ScreenUtils", "isNightMode", t);
        }
        return ret;
    }
}
