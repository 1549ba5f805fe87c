/*
 * One-method callback; onDone signals that the awaited work finished.
 */
package app.music.listener;

public interface AdInitCallback {
    void onDone();
}
