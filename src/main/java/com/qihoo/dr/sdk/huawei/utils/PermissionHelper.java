/*
 * Handles runtime permission checks and requests through a checker chosen by the constructor. The
 * checker is either Activity-based or Fragment-based, and the Fragment-based one works through the
 * fragment's host activity. runWithStoragePermission runs an action at once if storage write
 * access is already granted, and otherwise starts a request with code 1, which
 * PermissionResultRunnable handles as the storage case. That runnable uses showPermissionDialog to
 * explain a denial and offer the system settings screen. hasPermissions is a static check that
 * needs no instance.
 */
package com.qihoo.dr.sdk.huawei.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.dialog.MessageDialog;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.SysUtil;

import java.util.HashMap;
import java.util.Map;

public final class PermissionHelper {

    /**
     * Set once by whichever constructor ran. Every check, request, dialog context and settings
     * navigation goes through it.
     */
    public BasePermissionChecker checker;

    final class ActivityPermissionChecker extends BasePermissionChecker {

        private Activity activity;

        public ActivityPermissionChecker(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public final void requestPermissions(String[] permissions, int requestCode) {
            try {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            } catch (Throwable e) {
                DRLog.e("CheckPermissionHelper", "requestPermissions", e);
            }
        }

        @Override
        public final Activity getActivity() {
            return this.activity;
        }
    }

    final class FragmentPermissionChecker extends BasePermissionChecker {

        Fragment fragment;

        public FragmentPermissionChecker(Fragment fragment) {
            // The context is captured at construction, so the fragment must already be attached to
            // an activity; getActivity below reads the activity fresh on each call.
            super(fragment.getActivity());
            this.fragment = fragment;
        }

        @Override
        public final void requestPermissions(final String[] permissions, final int requestCode) {
            // From API 23 on, the request goes through the host activity and the system dialog.
            // Below API 23 permissions are granted at install time, so no dialog is shown, and the
            // posted task only queries the package manager for each permission on the main thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    ActivityCompat.requestPermissions(fragment.getActivity(), permissions, requestCode);
                } catch (Throwable e) {
                    DRLog.e("CheckPermissionHelper", "requestPermissions", e);
                }
            } else {
                final Handler handler = new Handler(Looper.getMainLooper());
                final Runnable runnable = new Runnable() {
                    public final void run() {
                        try {
                            int[] grantResults = new int[permissions.length];
                            PackageManager packageManager = fragment.getActivity().getPackageManager();
                            String packageName = fragment.getActivity().getPackageName();
                            final int permissionCount = permissions.length;
                            for (int i = 0; i < permissionCount; i++) {
                                grantResults[i] = packageManager.checkPermission(
                                        permissions[i], packageName);
                            }
                        } catch (Throwable e) {
                            DRLog.e("CheckPermissionHelper", "requestPermissions", e);
                        }
                    }
                };

                handler.post(runnable);
            }
        }

        @Override
        public final Activity getActivity() {
            return this.fragment.getActivity();
        }
    }

    public PermissionHelper(Activity activity) {
        this.checker = new ActivityPermissionChecker(activity);
    }

    public PermissionHelper(Fragment fragment) {
        this.checker = new FragmentPermissionChecker(fragment);
    }

    /**
     * Maps each permission to a denial tip string. The two location permissions share one tip, and
     * the two storage permissions share another.
     */
    private static final Map<String, Integer> permissionTips = new HashMap<>();

    static {
        //是否需要定位权限
        permissionTips.put(
                Manifest.permission.ACCESS_FINE_LOCATION,
                R.string.dr_rejected_permissions_tips_location
        );
        //是否需要定位权限
        permissionTips.put(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                R.string.dr_rejected_permissions_tips_location
        );
        //是否需要存储卡权限
        permissionTips.put(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.string.dr_rejected_permissions_tips_sdcard
        );
        //是否需要存储卡权限
        permissionTips.put(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                R.string.dr_rejected_permissions_tips_sdcard
        );
        //是否需要摄像头权限
        permissionTips.put(
                Manifest.permission.CAMERA,
                R.string.dr_rejected_permissions_tips_camera
        );
        //是否需要手机状态权限
        permissionTips.put(
                Manifest.permission.READ_PHONE_STATE,
                R.string.dr_rejected_permissions_tips_phone
        );
    }

    public final void runWithStoragePermission(Runnable action) {
        int permission = this.checker.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Any result other than PERMISSION_GRANTED (0) leads to a request, including the -1 that
        // checkPermission returns on error; in that case the action is not run here.
        if (permission != 0) {
            requestStoragePermission();
        } else {
            action.run();
        }
    }

    private void requestStoragePermission() {
        // Request code 1 is the value PermissionResultRunnable treats as the storage request.
        this.checker.requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    /**
     * Holds the most recently shown permission dialog.
     */
    MessageDialog permissionDialog = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Builds an untitled dialog from the checker's context that can't be dismissed by back or
     * outside taps. OK dismisses it and opens the app's permission settings. The cancel button
     * calls listener, if one is given, with the dialog and the button view's id.
     */
    void showPermissionDialog(int messageResId, final DialogInterface.OnClickListener listener) {
        String message = this.checker.context.getString(messageResId);
        permissionDialog = new MessageDialog(this.checker.context);
        final MessageDialog dialog = permissionDialog;
        permissionDialog.setTitleVisible(false);
        permissionDialog.setMessage(message);
        permissionDialog.setCancelable(false);
        permissionDialog.setOkText(R.string.dr_permissions_set_go);
        permissionDialog.setOkListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
                // Clears the field only if it still points to this dialog, so a newer dialog shown
                // in the meantime keeps its reference.
                if (permissionDialog == dialog) {
                    permissionDialog = null;
                }
                SysUtil.gotoPermissionSettings(PermissionHelper.this.checker.getActivity());
            }
        });
        permissionDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, v.getId());
                }
            }
        });
        permissionDialog.show();
    }

    /**
     * 是否已经有权限
     * [兼容低版本]
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        //6.0以下没有去申请权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        // Every listed permission must be granted. The first missing one returns false, and an
        // empty list returns true.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A non-static inner class, so each checker belongs to one PermissionHelper instance.
     * Subclasses supply how requests are sent and which activity hosts them.
     */
    public abstract class BasePermissionChecker {
        public Context context;

        public BasePermissionChecker(Context context) {
            this.context = context;
        }

        /**
         * @return PackageManager.PERMISSION_GRANTED, PERMISSION_DENIED
         */
        public final int checkPermission(String permission) {
            try {
                return ContextCompat.checkSelfPermission(context, permission);
            } catch (Throwable e) {
                DRLog.e("CheckPermissionHelper", "AbsCheckSponsor ", e);
                return -1;
            }
        }

        public abstract void requestPermissions(String[] permissions, int requestCode);

        public abstract Activity getActivity();
    }
}
