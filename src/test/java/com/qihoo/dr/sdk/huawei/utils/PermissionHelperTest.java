/*
 * Checks that PermissionHelper.hasPermissions needs every permission passed to it to be granted:
 * with only fine location granted, asking for it alone gives true, and adding storage write gives
 * false.
 */
package com.qihoo.dr.sdk.huawei.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void everyAskedPermissionMustBeGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's application starts with no runtime permissions, so fine location is the
        // only one granted here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        assertTrue(PermissionHelper.hasPermissions(app, Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(PermissionHelper.hasPermissions(app, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
