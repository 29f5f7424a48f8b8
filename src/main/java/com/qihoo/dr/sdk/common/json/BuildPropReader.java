/*
 * Loads /system/build.prop once, in the constructor, and answers each lookup from that snapshot; a
 * missing or unreadable file makes the constructor throw IOException.
 */
package com.qihoo.dr.sdk.common.json;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the system build properties file.
 */
public final class BuildPropReader {
    private final Properties properties = new Properties();

    public BuildPropReader() throws IOException {
        InputStream in = new FileInputStream(new File("/system", "build.prop"));
        try {
            properties.load(in);
        } finally {
            // Closing in finally releases the stream even when load throws.
            in.close();
        }
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }
}
