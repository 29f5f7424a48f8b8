/*
 * Names the remote-control commands. Each constant overrides toString to return its own name,
 * except FORMATSD and SD_UNLOAD, so code that sends toString() sends different text for those two.
 * Because every constant has a body, each one is an anonymous subclass: getDeclaringClass(), not
 * getClass(), yields RemoteControlAction. name() still returns the Java constant name.
 */
package com.qihoo.dr.pojo;

public enum RemoteControlAction {
    ZOOM_IN {
        @Override public final String toString() {
            return "ZOOM_IN";
        }
    },
    ZOOM_OUT {
        @Override public final String toString() {
            return "ZOOM_OUT";
        }
    },
    LED_LIGHT {
        @Override public final String toString() {
            return "LED_LIGHT";
        }
    },
    VIDEO_START {
        @Override public final String toString() {
            return "VIDEO_START";
        }
    },
    VIDEO_STOP {
        @Override public final String toString() {
            return "VIDEO_STOP";
        }
    },
    VIDEO_PAUSE {
        @Override public final String toString() {
            return "VIDEO_PAUSE";
        }
    },
    PHOTO {
        @Override public final String toString() {
            return "PHOTO";
        }
    },
    PHOTO_TO_MOBILE {
        @Override public final String toString() {
            return "PHOTO_TO_MOBILE";
        }
    },
    SELF_TIMER {
        @Override public final String toString() {
            return "SELF_TIMER";
        }
    },
    INVERTER_ON {
        @Override public final String toString() {
            return "INVERTER_ON";
        }
    },
    INVERTER_OFF {
        @Override public final String toString() {
            return "INVERTER_OFF";
        }
    },
    LOOP_ON {
        @Override public final String toString() {
            return "LOOP_ON";
        }
    },
    LOOP_OFF {
        @Override public final String toString() {
            return "LOOP_OFF";
        }
    },
    AUDIO_ON {
        @Override public final String toString() {
            return "AUDIO_ON";
        }
    },
    AUDIO_OFF {
        @Override public final String toString() {
            return "AUDIO_OFF";
        }
    },
    DEFAULT {
        @Override public final String toString() {
            return "DEFAULT";
        }
    },

    /**
     * toString gives "TF", not "FORMATSD". valueOf("TF") throws IllegalArgumentException, since
     * valueOf matches name() only, so turning the string back into a constant means scanning
     * values().
     */
    FORMATSD {
        @Override public final String toString() {
            return "TF";
        }
    },

    DELETE {
        @Override public final String toString() {
            return "DELETE";
        }
    },
    DIRECT_RESTART {
        @Override public final String toString() {
            return "DIRECT_RESTART";
        }
    },
    LOGOUT {
        @Override public final String toString() {
            return "LOGOUT";
        }
    },
    STREAM_CHANGE {
        @Override public final String toString() {
            return "STREAM_CHANGE";
        }
    },
    SUPER_AP {
        @Override public final String toString() {
            return "SUPER_AP";
        }
    },
    /**
     * toString gives "unload", the only lower-case text in the enum; valueOf("unload") likewise
     * throws, because it does not match the name SD_UNLOAD.
     */
    SD_UNLOAD {
        @Override public final String toString() {
            return "unload";
        }
    }

}
