/*
 * Contract for a two-state control: a toggle listener and two setters for its checked state.
 */
package com.qihoo.dr.sdk.common.views.switcher;

public interface Checkable2 {

	public abstract void setOnChangeListener(OnToggleListener listener);

	public abstract void setChecked(boolean checked);

	public abstract void setCheckedState(boolean checked);
}
