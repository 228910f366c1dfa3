/*
 * Maps each PublishEnvironment ordinal to a fixed case number, from 1 for Production to 4 for
 * Development, for use in switch statements; for example, Staging's slot holds 2.
 */
package com.htc.lucy.publisher;

class ServerEnvironmentSwitchMap {
    // Case index of each server environment, indexed by ordinal
    static final int[] SWITCH_MAP = new int[PublishEnvironment.values().length];

    static {
        // Each assignment is guarded separately, so a constant missing at run time leaves only its
        // own slot at 0 rather than failing class initialization.
        try {
            SWITCH_MAP[PublishEnvironment.Production.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[PublishEnvironment.Staging.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[PublishEnvironment.Test.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[PublishEnvironment.Development.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
