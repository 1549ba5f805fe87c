package app.listeners;

/** What ApiHelper.performItemClick hands a tap on to: the position and the kind of item tapped. */
public interface ItemClickListener {
    void onClick(int position, String type);
}
