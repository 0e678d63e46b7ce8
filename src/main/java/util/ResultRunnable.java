package util;

/**
 * A yes/no lookup answered through run(): the caller of the lookup sets result first, and run()
 * reads it.
 */
public abstract class ResultRunnable implements Runnable {
    /**
     * False until the caller sets it before run().
     */
    public boolean result;
}
