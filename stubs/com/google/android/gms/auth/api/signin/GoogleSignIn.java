/*
 * Stand-in for Google sign-in, which needs the Play services app on the device; not the real
 * thing. The device's signed-in account is kept in the app's private SharedPreferences. The
 * sign-in screen answers with an intent whose extra "account" names the player who signed in;
 * an answer that names none means the player cancelled.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static final String ACCOUNT = "account";

    /** The device's sign-in store, taken from the app that asked for a client. */
    private static SharedPreferences device;

    private GoogleSignIn() {
    }

    private static SharedPreferences device(Context context) {
        return context.getSharedPreferences("gms.signin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // The options are ignored here, while the real client uses them to decide what sign-in
        // asks for.
        device = device(activity);
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = device(context).getString(ACCOUNT, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(ACCOUNT);
        if (name == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        device.edit().putString(ACCOUNT, name).commit();
        return Tasks.forResult(new GoogleSignInAccount(name));
    }
}
