/*
 * Declares a message body that exposes its text and an integer count.
 */
package web.messaging;

public abstract class MessageContent {

    abstract public CharSequence getText();

    abstract public int getCount();
}
