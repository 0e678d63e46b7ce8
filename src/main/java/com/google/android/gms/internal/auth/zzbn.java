package com.google.android.gms.internal.auth;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Callback that finishes a task with a string response.
 */
final class zzbn extends zzbd {
    final TaskCompletionSource zza;

    zzbn(zzbo client , TaskCompletionSource taskSource) {
        this.zza = taskSource;
    }

    @Override
    public final void zzc(String response)
    {
        // A null response fails the task with status code 3006; any non-null string, even an empty
        // one, succeeds.
        TaskUtil.b(response != null ? Status.g : new Status(3006), response, zza);
    }
}
