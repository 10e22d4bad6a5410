/* Stand-in for Google sign-in's account (see GoogleSignIn); not the real thing. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String displayName;

    GoogleSignInAccount(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
