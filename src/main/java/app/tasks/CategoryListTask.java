/*
 * Fetches categories for the request: ListTask gets ApiHelper.toCategory to convert reply items,
 * plus the callback's onStart and onEnd hooks.
 */
package app.tasks;

import app.callbacks.CategoryListCallback;
import app.models.Category;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.ListTask;

import okhttp3.Request;

public class CategoryListTask extends ListTask<Category> {

    public CategoryListTask(CategoryListCallback listener, Request request) {
        super(request, ApiHelper::toCategory, listener::onStart, listener::onEnd);
    }
}
