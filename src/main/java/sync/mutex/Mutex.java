/*
 * Declares a lock tagged by an owner object, whose suspending lock takes a Kotlin Continuation.
 * MutexDefaults supplies default arguments: a non-null handler throws
 * UnsupportedOperationException, and bit 0 of mask replaces owner with null before calling the
 * instance.
 */
package sync.mutex;

import kotlin.coroutines.Continuation;

public interface Mutex {
    public boolean isLocked();

    public boolean tryLock(Object owner);

    public Object lock(Object owner, Continuation continuation);

    public void unlock(Object owner);

    public static abstract class MutexDefaults {
        public static boolean tryLock(Mutex mutex, Object owner, int mask, Object handler) {
            if (handler != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: tryLock");
            if ((mask & 1) != 0) owner = null;
            return mutex.tryLock(owner);
        }

        public static void unlock(Mutex mutex, Object owner, int mask, Object handler) {
            if (handler != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unlock");
            if ((mask & 1) != 0) owner = null;
            mutex.unlock(owner);
        }
    }
}
