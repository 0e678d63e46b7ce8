package com.google.android.gms.internal.auth;

import android.accounts.Account;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

/**
 * API call that sends an Account to the account service; it completes through the zzaf callback.
 */
final class zzag extends BaseImplementation.ApiMethodImpl {
    final Account zza;

    zzag(zzal owner, Api api, GoogleApiClient client, Account account) {
        super(api,client);

        this.zza = account;
    }

    @Override
    protected final Result createFailedResult(Status status) {
        // On failure the result holds only the status.
        return new zzak(status);
    }

    @Override
    protected final void doExecute(Api.AnyClient anyClient) {
        ((com.google.android.gms.auth.account.zze) ((zzam) anyClient).getService()).X0(new zzaf(this), zza);
    }

    @Override
    @KeepForSdk
    public final void setResult(Object result) {
        super.setResult((Result) result);
    }
}
