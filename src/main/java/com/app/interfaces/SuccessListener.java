/*
 * Hooks for tasks whose reply carries only status, code and message.
 */
package com.app.interfaces;

public interface SuccessListener {
    void onStart();

    void onEnd(String status, String code, String message);
}
