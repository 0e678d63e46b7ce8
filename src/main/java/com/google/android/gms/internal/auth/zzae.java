package com.google.android.gms.internal.auth;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

/**
 * API call that sends a string to the account service; the result arrives later through the zzad
 * callback.
 */
final class zzae extends BaseImplementation.ApiMethodImpl {
    final String zza;

    zzae(zzal owner, Api api, GoogleApiClient client, String value) {
        super(api,client);

        this.zza = value;
    }

    @Override
    protected final Result createFailedResult(Status status) {
        // A failed result carries the status and no value.
        return new zzai(status,null);
    }

    @Override
    protected final void doExecute(Api.AnyClient anyClient) {
        ((com.google.android.gms.auth.account.zze) ((zzam) anyClient).getService()).V0(new zzad(this), zza);
    }

    @Override
    @KeepForSdk
    public final void setResult(Object result) {
        super.setResult((Result) result);
    }
}
