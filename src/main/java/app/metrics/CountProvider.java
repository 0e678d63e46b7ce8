/*
 * Declares one method that returns an int count; implementations decide what is counted.
 */
package app.metrics;

public interface CountProvider {
    int getCount();
}
