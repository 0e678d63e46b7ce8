/*
 * Destination for the records that Analytics forwards. Each method takes one kind of record: text
 * pairs, single events, messages, a float or boolean value under an event name, or an exception.
 */
package app.bridge;

public interface AnalyticsSink {

    void recordParam(String title, String message);

    void recordEvent(String event);

    void recordMessage(String message);

    void recordValue(String eventName, float value);

    void recordFlag(String eventName, boolean flag);

    void recordTrace(String message);

    void recordPair(String title, String message);

    void recordNotice(String heading, String description);

    void recordWarning(String title, String message);

    void recordError(String name, String args);

    void recordException(Exception error);
}
