package app.tasks;

import app.callbacks.CategoryListCallback;
import app.models.Category;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.ApiTask;

import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Request;

public class CategoryListTask extends ApiTask {

    private final CategoryListCallback listener;
    private ArrayList<Category> items = new ArrayList<>();

    public CategoryListTask(CategoryListCallback listener, Request request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void read(JSONObject reply) {
        items = ApiHelper.list(reply.optJSONArray("items"), ApiHelper::toCategory);
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, code, message, items);
    }
}
