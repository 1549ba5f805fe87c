/*
 * Hooks for a category request: start, then status, code, message and list.
 */
package app.callbacks;

import app.models.Category;

import java.util.ArrayList;

public interface CategoryListCallback {
    void onStart();

    void onEnd(String status, String code, String message, ArrayList<Category> categories);
}
