// Stand-in for HTC's library class com.htc.customization.config.CustomizationReader (reads customization keys; with no
// customization installed every key gives the caller's default). a(...) are the obfuscated build's names.
package com.htc.customization.config;

public class CustomizationReader {
    final String name;

    CustomizationReader(String name) {
        this.name = name;
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return defaultValue;
    }

    public int readInteger(String key, int defaultValue) {
        return defaultValue;
    }

    public boolean a(String key, boolean defaultValue) {
        return readBoolean(key, defaultValue);
    }

    public int a(String key, int defaultValue) {
        return readInteger(key, defaultValue);
    }
}
