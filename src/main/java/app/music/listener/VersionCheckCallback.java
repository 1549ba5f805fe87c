/*
 * Callback pair: onStart when the check begins, onEnd with status, code and message.
 */
package app.music.listener;

public interface VersionCheckCallback {
    void onStart();

    void onEnd(String status, String code, String message);
}
