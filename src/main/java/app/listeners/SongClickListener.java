package app.listeners;

/** A tap on an adapter's row; onListChanged follows a change of the adapter's list, e.g. a delete. */
public interface SongClickListener {
    void onClick(int position);

    default void onListChanged() {
    }
}
