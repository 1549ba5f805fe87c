package app.adapters;

import android.content.Context;

import java.util.ArrayList;

import app.models.Category;

/** A grid of categories; a spinner row follows them until hideFooter. */
public class CategoryAdapter extends GridAdapter<Category> {

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        super(context, categories, true);
    }

    @Override
    String nameOf(Category category) {
        return category.getName();
    }

    @Override
    String imageOf(Category category) {
        return category.getImage();
    }

    /** Whether position is the spinner row, which takes the grid's full width. */
    public boolean isFullSpan(int position) {
        return isFooterAt(position);
    }

    /** Removes the spinner row: the server has no more categories. */
    public void hideFooter() {
        removeFooter();
    }
}
