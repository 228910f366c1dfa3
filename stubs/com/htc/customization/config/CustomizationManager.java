// Stand-in for HTC's library class com.htc.customization.config.CustomizationManager (hands out readers of the
// carrier/region customization; here no customization is installed, so readers give the defaults).
// a(...) is the obfuscated build's name for the same call.
package com.htc.customization.config;

public class CustomizationManager {
    public CustomizationReader getCustomizationReader(String name, int type, boolean system) {
        return new CustomizationReader(name);
    }

    public CustomizationReader getReader(String name, int type, boolean system) {
        return getCustomizationReader(name, type, system);
    }

    public CustomizationReader a(String name, int type, boolean system) {
        return getCustomizationReader(name, type, system);
    }
}
