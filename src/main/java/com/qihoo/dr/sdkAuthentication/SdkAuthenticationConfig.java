/*
 * Holds the settings that the helper fills from JSON through Gson: package names mapped to a
 * channel number, channel numbers mapped to the feature names they may use, and a switch for
 * whether channel checks apply.
 */
package com.qihoo.dr.sdkAuthentication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkAuthenticationConfig {
    public Map<String, ChannelAuth> channelMap;
    public boolean isNeedCheckChannelNo;
    public Map<String, PkgAuth> pkgNameMap;

    public SdkAuthenticationConfig() {
        this.pkgNameMap = new HashMap();
        // Checks are on by default, so a config built without JSON still enforces them.
        this.isNeedCheckChannelNo = true;
        this.channelMap = new HashMap();
    }

    public String toString() {
        return "SdkAuthenticationConfig{pkgNameMap=" + this.pkgNameMap + ", isNeedCheckChannelNo=" + this.isNeedCheckChannelNo + ", channelMap=" + this.channelMap + '}';
    }

    public static class PkgAuth {
        public String channelNo;

        public String toString() {
            return "PkgAuth{channelNo='" + this.channelNo + '\'' + '}';
        }
    }

    public static class ChannelAuth {
        /**
         * Starts empty, so a channel entry whose JSON lacks the list still has one to search.
         */
        public List<String> supportFeatureList = new ArrayList();

        public String toString() {
            return "ChannelAuth{supportFeatureList=" + this.supportFeatureList + '}';
        }
    }
}
