package com.google.android.gms.internal.auth;

import com.google.android.gms.auth.api.proxy.ProxyResponse;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Callback that finishes a task with a proxy response.
 */
final class zzbm
        extends zzbd {
    final TaskCompletionSource zza;

    zzbm(zzbo client, TaskCompletionSource taskSource) {
        this.zza = taskSource;
    }

    @Override
    public final void zzb(ProxyResponse response) {
        // The status is built from the response's own code, so success or failure follows the
        // server's answer.
        TaskUtil.b(new Status(response.b), response, zza);
    }
}
