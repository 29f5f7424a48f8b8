/*
 * Builds the shared bottom-sheet style dialog shell that every other dialog in this package
 * extends. The constructor inflates a common base layout, places the subclass's layout from
 * getLayoutRes inside its root container, and then calls initViews, so subclasses look up their
 * views during construction. onCreate sets that tree as content, dims the background and sizes the
 * root to the shorter screen side minus its margins. show and dismiss attach and detach a layout
 * listener that calls updateGravity on each layout, so the window moves between bottom and centre
 * as the display rotates.
 */
package com.qihoo.dr.sdk.huawei.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.dr.sdk.common.json.ScreenUtils;
import com.qihoo.dr.sdk.common.json.ViewUtils;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.utils.DRLog;

public abstract class BaseDialog extends Dialog {
    private static final String TAG = "BaseDialog";

    private ViewGroup baseLayout;
    private ViewGroup rootView;

    public BaseDialog(Context context) {
        super(context);
        // Inflated with no parent, so the layout's own root params are dropped; onCreate supplies
        // WRAP_CONTENT params when setting the content.
        baseLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dr_dialog_base, null, false);
        rootView = baseLayout.findViewById(R.id.dr_dialog_root_view);
        int layoutRes = getLayoutRes();
        // Inflating with rootView as parent but attachToRoot false gives the child params matching
        // rootView's type, and the explicit addView then attaches it.
        rootView.addView(LayoutInflater.from(getContext()).inflate(layoutRes, rootView, false));
        // Runs inside the super constructor, before any subclass constructor body or field
        // initializer, so a subclass field given an initializer would overwrite what initViews
        // stored.
        initViews();
        setCanceledOnTouchOutside(false);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return baseLayout.findViewById(id);
    }


    protected abstract int getLayoutRes();

    protected abstract void initViews();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(baseLayout, layoutParams);

        getWindow().setBackgroundDrawableResource(R.drawable.dr_transparent);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = 0.2f;
        window.setAttributes(attributes);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        //设置ContentView的宽度
        int dialogWidth = Math.min(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext())) - ViewUtils.getHorizontalMargin(rootView);
        DRLog.d(TAG, "getDialogWidth dialogWidth = " + dialogWidth);
        // A failure is only logged, and the root keeps the width from its layout.
        try {
            ViewGroup.LayoutParams rootLayoutParams = rootView.getLayoutParams();
            rootLayoutParams.width = dialogWidth;
            rootView.setLayoutParams(rootLayoutParams);
        } catch (Throwable ex) {
            DRLog.e("ViewUtils", "setViewWidth", ex);
        }

    }

    /**
     * Falls back to 0 (ROTATION_0) on failure, which makes updateGravity choose the portrait
     * placement.
     */
    private int getRotation() {
        try {
            int rotation = getWindow().getWindowManager().getDefaultDisplay().getRotation();
            DRLog.d(TAG, "getRotation getRotation = " + rotation);
            return rotation;
        } catch (Throwable ex) {
            DRLog.e(TAG, "getRotation", ex);
        }
        return 0;
    }

    /**
     * For rotations 0 or 180 the dialog sits at the bottom with no padding. For 90 or 270 it is
     * centred, with bottom padding equal to the status bar height.
     */
    public void updateGravity() {
        int rotation = getRotation();
        View decorView = getWindow().getDecorView();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
        } else {
            getWindow().setGravity(Gravity.CENTER);
            getWindow().getDecorView().setPadding(0, 0, 0, ScreenUtils.getStatusBarHeight(getContext()));
        }
    }

    @Override
    public void show() {
        try {
            // The listener is added only after super.show succeeds. Any exception is logged and
            // swallowed rather than thrown to the caller.
            super.show();
            if (baseLayout != null) {
                baseLayout.addOnLayoutChangeListener(layoutChangeListener);
            }
            updateGravity();
        } catch (Throwable ex) {
            DRLog.e(TAG, "show", ex);
        }
    }

    @Override
    public void dismiss() {
        try {
            // The listener is removed before dismissing, so layout passes that happen later no
            // longer change the window's gravity.
            if (baseLayout != null) {
                baseLayout.removeOnLayoutChangeListener(layoutChangeListener);
            }
            super.dismiss();
        } catch (Throwable ex) {
            DRLog.e(TAG, "dismiss", ex);
        }
    }

    /**
     * Re-applies gravity on every layout pass, so a rotation that relays out the dialog also moves
     * it.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            DRLog.d(TAG, "onLayoutChange");
            updateGravity();
        }
    };
}
