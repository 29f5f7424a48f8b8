/*
 * Lets the user pick one setting value from a list dialog: the options and the current selection
 * are loaded into the dialog's adapter, and a tapped position is passed back through the callback.
 */
package com.qihoo.dr.sdk.huawei.dvrsettings;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo.dr.sdk.common.settings.OptionViewHolder;
import com.qihoo.dr.sdk.common.settings.SettingData;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.dialog.OptionListDialog;
import com.qihoo.dr.sdk.huawei.dialog.OptionItemClickListener;

public final class OptionPickerItem extends OptionViewHolder {

    private OptionListDialog optionDialog;

    @Override
    public final void showOptions(final String[] opts, final int selected, final OptionCallback callback) {
        // A dialog that is still showing blocks a second one, so rapid taps open at most one
        // picker.
        if (optionDialog != null && optionDialog.isShowing()) return;
        optionDialog = new OptionListDialog(getItemContext());
        optionDialog.setTitle(((SettingData) data).titleRes);
        if (optionDialog.adapter != null) {
            OptionListDialog.OptionAdapter adapter = optionDialog.adapter;
            adapter.items = opts;
            adapter.notifyDataSetChanged();
        }
        if (optionDialog.adapter != null) {
            OptionListDialog.OptionAdapter adapter = optionDialog.adapter;
            adapter.selectedIndex = selected;
            adapter.notifyDataSetChanged();
        }
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is reported as an index into opts; with a null callback the tap
                // does nothing here.
                if (callback != null) callback.onOptionSelected(position);
            }
        };
        // The listener is wrapped together with the dialog by OptionItemClickListener rather than
        // set directly.
        optionDialog.listView.setOnItemClickListener(new OptionItemClickListener(optionDialog, itemClickListener));
        optionDialog.show();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.dr_item_dvr_settings_option_layout;
    }
}
