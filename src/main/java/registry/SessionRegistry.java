package registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import session.TrackedSession;

/**
 * The tracked sessions of the process; there is no registry until start() is called.
 */
public final class SessionRegistry {
    private static SessionRegistry instance;
    private final List<TrackedSession> sessions = new ArrayList<>();

    private SessionRegistry() {
    }

    /**
     * Idempotent: later calls return the same registry.
     */
    public static synchronized SessionRegistry start() {
        if (instance == null)
            instance = new SessionRegistry();
        return instance;
    }

    /** The registry, or null before start(). */
    public static synchronized SessionRegistry getInstance() {
        // Callers must handle null before start() was called.
        return instance;
    }

    public synchronized void add(TrackedSession session) {
        sessions.add(session);
    }

    public synchronized void remove(TrackedSession session) {
        // Removes the first equal entry only; a session added twice stays once.
        sessions.remove(session);
    }

    /** A copy, in the order the sessions were added. */
    public synchronized Collection<TrackedSession> getSessions() {
        // A copy, so callers can iterate while other threads add or remove.
        return new ArrayList<>(sessions);
    }
}
