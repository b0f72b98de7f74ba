// Stand-in for an outside sign-in client that can't be had here: the one member that ViewUtils
// calls. There is no account to revoke, so it does nothing.
package com.gms;

import android.content.Context;

public final class BaseGmsClient {
    public static void revoke(Context context) {
    }
}
