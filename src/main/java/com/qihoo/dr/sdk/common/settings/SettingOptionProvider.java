package com.qihoo.dr.sdk.common.settings;

import com.qihoo.dr.pojo.CameraSettingSupport;

import java.util.List;

/**
 * Builds the rows of a settings list from what the camera supports.
 */
public interface SettingOptionProvider {
   List<SettingItem> buildOptions(CameraSettingSupport support);
}
