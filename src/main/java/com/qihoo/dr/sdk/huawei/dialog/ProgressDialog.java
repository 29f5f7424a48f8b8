/*
 * A MessageDialog that hides both buttons and shows a progress title, a bar and a percent label,
 * with a separate close view that cancels the dialog. setProgress updates the bar and recomputes
 * the label from the value passed and the bar's current max.
 */
package com.qihoo.dr.sdk.huawei.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.dr.sdk.huawei.R;

import java.math.BigDecimal;

public final class ProgressDialog extends MessageDialog {
    private View closeButton;
    private TextView progressTitle;
    private TextView progressText;
    private ProgressBar progressBar;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setOkVisible(false);
        setCancelVisible(false);

        progressTitle = (TextView) findViewById(R.id.dr_dialog_progress_title);
        progressText = (TextView) findViewById(R.id.dr_dialog_progress_text);
        progressBar = (ProgressBar) findViewById(R.id.dr_dialog_progress_bar);
        closeButton = findViewById(R.id.dr_dialog_close_btn);
        // cancel goes through the dialog's cancel path, so a registered OnCancelListener runs
        // before the dismiss.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dr_dialog_progress;
    }

    public final void setCloseVisible(boolean closeVisible) {
        closeButton.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
    }

    public final void setTitleRes(int titleRes) {
        progressTitle.setText(titleRes);
    }

    public final void setTitleText(CharSequence titleRes) {
        progressTitle.setText(titleRes);
    }

    /**
     * With a max of 100 the progress value equals the displayed percent.
     */
    public final void initProgressMax() {
        progressBar.setMax(100);
    }

    public final void setProgress(int progress) {
        progressBar.setProgress(progress);
        // The label is computed from the argument, not the bar's stored value, so a value above
        // max can show more than 100%.
        updateProgressText(progress);
    }

    private void updateProgressText(int progress) {
        progressText.setText(calculatePercent(progress) + "%");
    }

    /**
     * Divides progress by max, rounding half-up to 2 decimals, then scales to a whole percent. For
     * example, 37 of 200 gives 0.185, which rounds to 0.19 and shows 19. A max of 0 makes divide
     * throw ArithmeticException.
     */
    private int calculatePercent(int progress) {
        BigDecimal progressValue = new BigDecimal(progress);
        BigDecimal maxValue = new BigDecimal(progressBar.getMax());
        double result = progressValue.divide(maxValue, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return (int) Math.round(result * 100);
    }
}
