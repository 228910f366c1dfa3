package com.htc.lib1.resource;

/** Resource IDs of type 0x08. */
public final class Drawable2 {
    /**
     * This field is assigned in the static block, so it is not a compile-time constant.
     */
    public static final int pulldown;
    public static final int updating;
    public static final int fallbackring_htc = 0x7f080001;

    // Not compile-time constants: assigned at class initialization.
    static {
        pulldown = 0x7f080006;
        updating = 0x7f080007;
    }

}
