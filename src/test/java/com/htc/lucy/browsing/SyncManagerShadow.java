package com.htc.lucy.browsing;

import android.accounts.Account;
import android.content.ContentResolver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's sync manager as Robolectric lacks it: ContentResolver.isSyncPending (which the app
 * asks before and after it requests a sync) answers from the sync requests Robolectric records.
 * A sync asked for and not yet cancelled is pending.
 */
@Implements(ContentResolver.class)
public class SyncManagerShadow extends ShadowContentResolver {

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        Status status = ShadowContentResolver.getStatus(account, authority);
        return status != null && status.syncRequests > 0;
    }
}
