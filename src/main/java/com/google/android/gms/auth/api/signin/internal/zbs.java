package com.google.android.gms.auth.api.signin.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class zbs extends com.google.android.gms.internal.auth_api.zba
        implements IInterface {
    /**
     * Binds the remote binder to the sign-in service descriptor; each call below writes this
     * descriptor first through zba().
     */
    zbs(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
    }

    /**
     * h1, i1 and s0 build identical parcels and differ only in the transaction code: 102, 103 and
     * 101. Changing a code sends the call to a different remote method.
     */
    public final void h1(zbr signInCallback, GoogleSignInOptions googleSignInOptions) {
        Parcel parcel = zba();
        // The callback has to be written before the options, because the remote side reads the
        // parcel in the same order.
        com.google.android.gms.internal.auth_api.zbc.zbc(parcel, signInCallback);
        com.google.android.gms.internal.auth_api.zbc.zbb(parcel, googleSignInOptions);

        zbb(102, parcel);
    }

    public final void i1(zbr signInCallback, GoogleSignInOptions googleSignInOptions) {
        Parcel parcel = zba();
        com.google.android.gms.internal.auth_api.zbc.zbc(parcel, signInCallback);
        com.google.android.gms.internal.auth_api.zbc.zbb(parcel, googleSignInOptions);

        zbb(103, parcel);
    }
    public final void s0(zbr signInCallback, GoogleSignInOptions googleSignInOptions) {
        Parcel parcel = zba();
        com.google.android.gms.internal.auth_api.zbc.zbc(parcel, signInCallback);
        com.google.android.gms.internal.auth_api.zbc.zbb(parcel, googleSignInOptions);

        zbb(101, parcel);
    }
}
