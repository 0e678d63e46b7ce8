package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Objects;

/**
 * Loader callbacks that finish the hub activity once the loader over every GoogleApiClient
 * completes.
 */
final class zbv implements LoaderManager.LoaderCallbacks {
    final SignInHubActivity a;

    zbv(SignInHubActivity activity, byte[] ignored) {
        // The activity must not be null; the byte array is never read.
        Objects.requireNonNull(activity);
        this.a = activity;
    }

    @Override
    public final void onLoaderReset(Loader loader) {}

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Void params = (Void)data;
        // The result code and intent come from the activity at load-finish time, not at the time
        // the callback was built.
        this.a.setResult(this.a.x(), this.a.y());
        this.a.finish();
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return new zbc(a, GoogleApiClient.getAllClients());
    }
}
