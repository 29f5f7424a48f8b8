/*
 * Handles the outcome of one permission request by looking only at grantResults[0]. On denial it
 * shows an explanation dialog chosen by request code. If that first permission was granted, it
 * runs the grant action.
 */
package com.qihoo.dr.sdk.huawei.utils;

import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.qihoo.dr.sdk.huawei.R;

public final class PermissionResultRunnable implements Runnable {

    final PermissionHelper permissionHelper;
    final int requestCode;
    final int[] grantResults;
    final Runnable grantAction;
    final Runnable denyAction;

    public PermissionResultRunnable(PermissionHelper permissionHelper, int requestCode, int[] grantResults,
                                    Runnable grantAction) {
        this.permissionHelper = permissionHelper;
        this.requestCode = requestCode;
        this.grantResults = grantResults;
        this.grantAction = grantAction;
        this.denyAction = null;
    }

    public final void run() {
        // Code 1 matches PermissionHelper's storage request, and on denial the dialog's cancel
        // button finishes the hosting activity. Codes 2, 5 and 8 show the location tip with no
        // cancel handler, and any other code shows no dialog.
        if (requestCode == 1) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                this.permissionHelper.showPermissionDialog(R.string.dr_write_external_storage_permissions_tips, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        PermissionResultRunnable.this.permissionHelper.checker.getActivity().finish();
                    }
                });
            }
        } else if ((requestCode == 2) || (requestCode == 5) || (requestCode == 8)) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                this.permissionHelper.showPermissionDialog(R.string.dr_location_permissions_tips, null);
            }
        }

        // grantResults must hold at least one entry. The constructor sets denyAction to null, so
        // on denial nothing further runs here.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (denyAction != null) {
                denyAction.run();
            }
        } else {
            if (grantAction != null) {
                grantAction.run();
            }
        }
    }
}
