package com.google.android.gms.internal.auth;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

/**
 * API call that passes one boolean to the account service and succeeds as soon as that call
 * returns.
 */
final class zzac extends BaseImplementation.ApiMethodImpl {
    final boolean zza;

    zzac(zzal owner, Api api, GoogleApiClient client, boolean value) {
        super(api, client);

        // The flag is stored as it is given and forwarded untouched in doExecute.
        this.zza = value;
    }

    @Override
    protected final Result createFailedResult(Status status) {
        return new zzaj(status);
    }

    @Override
    protected final void doExecute(Api.AnyClient anyClient) {
        ((com.google.android.gms.auth.account.zze) ((zzam) anyClient).getService()).zzf(zza);
        // Success is reported right after the service call, without waiting for a callback, so
        // only a thrown error produces a failure.
        setResult(new zzaj(Status.g));
    }

    @Override
    @KeepForSdk
    public final void setResult(Object result) {
        // The cast turns a result of the wrong type into a ClassCastException.
        super.setResult((Result) result);
    }
}
