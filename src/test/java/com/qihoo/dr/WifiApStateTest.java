/*
 * Checks that each state name WIFI_AP_STATE.getByString accepts gives a state whose string
 * resource, read through the Robolectric application, is the expected English label.
 */
package com.qihoo.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiApStateTest {

    @Test
    public void eachStateNameGivesItsLinkedLabel() {
        Context context = RuntimeEnvironment.getApplication();
        // Each pair holds a state name and its label; the two transitional labels end in the
        // single ellipsis character.
        String[][] labels = {{"Available", "Available"}, {"Connected", "Connected"},
                {"Disconnected", "Disconnected"}, {"Connecting", "Connecting…"}, {"Disconnecting", "Disconnecting…"}};
        for (String[] label : labels) {
            assertEquals(label[1], context.getString(WIFI_AP_STATE.getByString(label[0]).toStringID()));
        }
        // Lookup is by exact name, so a name with three ASCII dots finds no state.
        assertNull(WIFI_AP_STATE.getByString("Connecting..."));
    }
}
