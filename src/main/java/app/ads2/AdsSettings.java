/*
 * Implements the analytics sink as a no-op. The constructor ignores its context and every record
 * method has an empty body, so params, events, values, flags, traces, messages, errors and
 * exceptions passed in are discarded and nothing is stored or sent.
 */
package app.ads2;

import android.content.Context;

import app.bridge.AnalyticsSink;

public class AdsSettings implements AnalyticsSink {
    public AdsSettings(Context context) {

    }

    @Override
    public void recordParam(String key, String value) {

    }

    @Override
    public void recordEvent(String event) {

    }

    @Override
    public void recordMessage(String message) {

    }

    @Override
    public void recordValue(String eventName, float value) {

    }

    @Override
    public void recordFlag(String eventName, boolean flag) {

    }

    @Override
    public void recordTrace(String message) {

    }

    @Override
    public void recordPair(String title, String message) {

    }

    @Override
    public void recordNotice(String label, String text) {

    }

    @Override
    public void recordWarning(String label, String text) {

    }

    @Override
    public void recordError(String label, String text) {

    }

    /**
     * Exceptions are dropped as well: nothing here rethrows or logs them.
     */
    @Override
    public void recordException(Exception e) {

    }
}
