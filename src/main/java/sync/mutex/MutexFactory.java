/*
 * Creates kotlinx.coroutines MutexImpl locks, which may start locked, and keeps two marker
 * Symbols, one exposed by getNoOwner. createMutexWithDefaults applies the default-argument mask:
 * when bit 0 is set, locked becomes false.
 */
package sync.mutex;

import kotlinx.coroutines.sync.MutexImpl;

import kotlinx.coroutines.internal.Symbol;

public abstract class MutexFactory {
    private static final Symbol noOwner = new Symbol("NO_OWNER");

    private static final Symbol alreadyLockedByOwner = new Symbol("ALREADY_LOCKED_BY_OWNER");

    public static final Symbol getNoOwner() {
        return noOwner;
    }

    public static final kotlinx.coroutines.sync.Mutex createMutex(boolean locked) {
        return new MutexImpl(locked);
    }

    public static kotlinx.coroutines.sync.Mutex createMutexWithDefaults(boolean locked, int mask, Object handler) {
        if ((mask & 1) != 0) locked = false;
        return createMutex(locked);
    }
}
