/*
 * Hooks shared by LoadRating and SubmitRating; onEnd carries the rating number.
 */
package com.app.interfaces;

public interface RatingListener {
    void onStart();

    void onEnd(String status, String code, String message, int rating);
}
