package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.util.UidVerifier;

/**
 * Service stub whose two entry points act only after they confirm the caller is Google Play
 * services.
 */
public final class zbt extends zbo {
    /**
     * Context used to verify callers and to reach the stored sign-in state.
     */
    private final Context b;

    /**
     * Creates the service with the given context.
     *
     * @param context the context used to verify callers and to reach the stored
     * sign-in state
     */
    public zbt(Context context) {
        this.b = context;
    }

    /**
     * Throws a SecurityException unless the caller is Google Play services.
     */
    private final void s0() {
        // The UID is read from Binder during an incoming call, so this check means something only
        // on a binder thread that is handling a transaction.
        if (!UidVerifier.isGooglePlayServicesUid(b, Binder.getCallingUid())) {
            int uid = Binder.getCallingUid();
            throw new SecurityException(
                    new StringBuilder(41).append("Calling UID ").append(uid).append(" is not Google Play services.")
                            .toString());
        }
    }

    @Override
    public final void f() {
        // The caller check runs before any stored sign-in state is read or changed.
        s0();
        Context context = this.b;
        Storage storage = Storage.getInstance(context);
        GoogleSignInAccount acct = storage.getSavedDefaultGoogleSignInAccount();
        // The default options are used when no account is saved; the stored options apply only
        // alongside a saved account.
        GoogleSignInOptions options = GoogleSignInOptions.m;
        if (acct != null) {
            options = storage.getSavedDefaultGoogleSignInOptions();
        }
        GoogleSignInClient client = GoogleSignIn.getClient(context, options);
        // With a saved account the client runs d(); with none it signs out. Both paths use options
        // that match the stored state.
        if (acct != null)
            client.d();
        else
            client.signOut();
    }

    @Override
    public final void m() {
        // The same caller check guards this path before zbn is touched.
        s0();
        zbn.a(b).b();
    }
}
