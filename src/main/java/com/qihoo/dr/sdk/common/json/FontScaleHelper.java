package com.qihoo.dr.sdk.common.json;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Keeps the default font scale, so the system font size does not rescale the screens.
 */
public final class FontScaleHelper {
    private static final float DEFAULT_FONT_SCALE = 1.0f;

    /**
     * Works on the given object only; it is called from getResources() overrides.
     */
    public static Resources applyDefaultFontScale(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != DEFAULT_FONT_SCALE) {
            configuration.fontScale = DEFAULT_FONT_SCALE;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    public static Configuration applyDefaultFontScaleConfig(Configuration configuration) {
        configuration.fontScale = DEFAULT_FONT_SCALE;
        return configuration;
    }
}
