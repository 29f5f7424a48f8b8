/*
 * A single-choice list dialog built on MessageDialog that hides OK and the message, leaving the
 * title, the list and cancel. Rows come from OptionAdapter, whose public items array and
 * selectedIndex are set directly by the caller. Each row shows its text and a checked or unchecked
 * icon, depending on whether its position equals selectedIndex. The adapter does not observe its
 * fields, so changing them after display needs notifyDataSetChanged to redraw.
 */
package com.qihoo.dr.sdk.huawei.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.dr.sdk.huawei.R;

public final class OptionListDialog extends MessageDialog {
    public ListView listView;
    public OptionAdapter adapter;

    public OptionListDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Hiding OK here makes ButtonDialog.show drop the divider and keep the row for cancel
        // alone.
        setOkVisible(false);
        setMessageVisible(false);
        adapter = new OptionAdapter(getContext());
        listView = findViewById(R.id.dr_dialog_dvr_setting_option_list_view);
        listView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dr_dialog_dvr_setting_option;
    }

    public static final class OptionAdapter extends BaseAdapter {
        private Context context;
        public String[] items;
        /**
         * Defaults to 0, so the first row appears checked until set; a value outside the item
         * range checks no row.
         */
        public int selectedIndex = 0;

        public OptionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null array gives an empty list rather than an error.
            if (items == null) {
                return 0;
            } else {
                return items.length;
            }
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        private String getItemText(int position) {
            if (items == null) {
                return null;
            } else {
                // No bounds check is made here; callers rely on positions staying below getCount.
                return items[position];
            }
        }

        @Override
        public long getItemId(int i) {
            // Every id is 0, so click callbacks should use the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionAdapter.ViewHolder holder;
            // New rows store their holder in the view tag, and recycled rows read it back to skip
            // repeated lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dr_dialog_dvr_setting_option_list_item, parent, false);
                holder = new OptionAdapter.ViewHolder();
                holder.textView = convertView.findViewById(R.id.dr_dialog_dvr_setting_option);
                holder.checkIcon = convertView.findViewById(R.id.dr_dialog_dvr_setting_option_selector);
                convertView.setTag(holder);
            } else {
                holder = (OptionAdapter.ViewHolder) convertView.getTag();
            }
            String text = getItemText(position);
            holder.textView.setText(text);
            // Both branches set the icon because a recycled row may still show the previous row's
            // state.
            if (selectedIndex == position) {
                holder.checkIcon.setImageResource(R.drawable.dr_dvr_setting_option_checkbox_on);
            } else {
                holder.checkIcon.setImageResource(R.drawable.dr_dvr_setting_option_checkbox_off);
            }
            return convertView;
        }

        final class ViewHolder {
            TextView textView;
            ImageView checkIcon;
        }
    }
}
