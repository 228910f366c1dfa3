package com.htc.lucy;

/**
 * The attributes of the share-via list style, in the order aapt sorts them (read by
 * PublishMainActivity; index 2 is the list items' text appearance).
 */
public final class ShareViaStyleables {
    public static final int[] HtcShareVia = R.styleable.HtcShareVia;

    private ShareViaStyleables() {
    }
}
