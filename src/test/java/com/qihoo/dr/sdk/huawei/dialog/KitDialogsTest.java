/*
 * Exercises the kit's message, progress, option list, single input and Wi-Fi password dialogs,
 * each shown over a plain activity under Robolectric. Each test sets texts, fields or listeners,
 * shows the dialog, then reads its views by id and clicks them. Button listeners are made by
 * record(), which appends a name to clicks, so the list shows which listeners ran and in what
 * order.
 */
package com.qihoo.dr.sdk.huawei.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.dr.sdk.common.views.CheckableTextView;
import com.qihoo.dr.sdk.huawei.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KitDialogsTest {
    /**
     * Host activity for the dialogs, built anew before each test.
     */
    private Activity activity;
    /**
     * Names of listeners that fired; JUnit makes a new instance for each test, so the list starts
     * empty.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Listener that only records its name, so a test can tell which button's listener ran.
     */
    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(name);
            }
        };
    }

    /**
     * Reads a TextView's text by id; it takes BaseDialog because the message, progress and
     * password dialogs passed here all are one.
     */
    private static String text(BaseDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void messageDialogShowsItsTextsAndItsButtonsAct() {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle("Reminder");
        dialog.setMessage("Delete the camera?");
        dialog.setOkListener(record("ok"));
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("Reminder", text(dialog, R.id.dr_dialog_title));
        assertEquals("Delete the camera?", text(dialog, R.id.dr_dialog_msg));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dr_dialog_btn_divider).getVisibility());

        // OK runs the set listener but leaves the dialog open; closing it is left to the listener.
        dialog.findViewById(R.id.dr_dialog_btn_ok).performClick();
        assertEquals("[ok]", clicks.toString());
        assertTrue(dialog.isShowing());
        // Cancel closes the dialog until a caller replaces its listener.
        dialog.findViewById(R.id.dr_dialog_btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        // One button alone has no divider, and no button hides the row.
        MessageDialog single = new MessageDialog(activity);
        // With cancel hidden, the divider between the two buttons goes away while the button row
        // stays.
        single.setCancelVisible(false);
        single.show();
        assertEquals(View.GONE, single.findViewById(R.id.dr_dialog_btn_divider).getVisibility());
        assertEquals(View.VISIBLE, single.findViewById(R.id.dr_dialog_btn_layout).getVisibility());
        // The row is checked after a second show(), once both buttons are hidden.
        single.setOkVisible(false);
        single.show();
        assertEquals(View.GONE, single.findViewById(R.id.dr_dialog_btn_layout).getVisibility());
    }

    @Test
    public void progressDialogShowsThePercentOfItsProgress() {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.show();
        // initProgressMax is called before setProgress; after it, a progress of 29 reads "29%".
        dialog.initProgressMax();
        dialog.setProgress(29);
        assertEquals("29%", text(dialog, R.id.dr_dialog_progress_text));
    }

    @Test
    public void optionListChecksTheSelectedOptionAndAPickClosesIt() {
        final OptionListDialog dialog = new OptionListDialog(activity);
        // Items and the selected index are set on the adapter directly, before show.
        dialog.adapter.items = new String[]{"Off", "Low", "High"};
        dialog.adapter.selectedIndex = 1;
        final List<Integer> picked = new ArrayList<>();
        // OptionItemClickListener wraps the pick listener; the assertion inside shows the dialog
        // has already been dismissed when the wrapped listener runs.
        dialog.listView.setOnItemClickListener(new OptionItemClickListener(dialog, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                picked.add(position);
                assertFalse(dialog.isShowing());
            }
        }));
        dialog.show();
        // The list has no OK button; a pick alone closes it.
        assertEquals(View.GONE, dialog.findViewById(R.id.dr_dialog_btn_ok).getVisibility());
        ListView list = dialog.findViewById(R.id.dr_dialog_dvr_setting_option_list_view);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is the selected index, so its selector shows the checked drawable.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Low", ((TextView) row.findViewById(R.id.dr_dialog_dvr_setting_option)).getText().toString());
        assertEquals(R.drawable.dr_dvr_setting_option_checkbox_on, shadowOf(
                ((android.widget.ImageView) row.findViewById(R.id.dr_dialog_dvr_setting_option_selector)).getDrawable())
                .getCreatedFromResId());

        // The click goes through the wrapper, which dismisses the dialog and passes position 2 on.
        list.performItemClick(row, 2, 0);
        assertEquals("[2]", picked.toString());
    }

    @Test
    public void singleInputDialogClearsItsTextAndShowsAnError() {
        SingleInputDialog dialog = new SingleInputDialog(activity);
        dialog.setTitle("Name");
        dialog.show();
        // Text is typed and an error shown first, so the clear button can be seen resetting both.
        dialog.inputEdit.setText("my camera!");
        dialog.setErrorMessage("No special characters");
        View error = dialog.findViewById(R.id.dr_dialog_single_errmsg);
        assertEquals(View.VISIBLE, error.getVisibility());

        dialog.findViewById(R.id.dr_dialog_single_clear).performClick();
        assertEquals("", dialog.inputEdit.getText().toString());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void wifiPasswordDialogTogglesThePasswordAndTrimsIt() {
        WifiPasswordDialog dialog = new WifiPasswordDialog(activity);
        dialog.setSsid("CAM-A1B2");
        // tipsView is set directly; the test reads back only the SSID and password.
        dialog.tipsView.setText("Enter the camera's password");
        dialog.setOkListener(record("connect"));
        dialog.show();
        assertEquals("CAM-A1B2", text(dialog, R.id.dr_dialog_ssid));
        EditText pwd = dialog.findViewById(R.id.dr_dialog_pwd);
        // getPassword trims the spaces around the typed text.
        pwd.setText(" 12345678 ");
        assertEquals("12345678", dialog.getPassword());

        CheckableTextView show = dialog.findViewById(R.id.dr_dialog_btn_show_pwd);
        // The show button toggles: the first press shows plain text, the second masks it again.
        show.performClick();
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        show.performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        dialog.findViewById(R.id.dr_dialog_btn_ok).performClick();
        assertEquals("[connect]", clicks.toString());
    }
}
