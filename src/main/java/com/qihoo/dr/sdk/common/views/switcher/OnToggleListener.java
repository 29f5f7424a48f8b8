/*
 * Callback that receives a switch's new checked state after a user toggle.
 */
package com.qihoo.dr.sdk.common.views.switcher;

public interface OnToggleListener {

	public abstract void onToggle(boolean checked);
}
