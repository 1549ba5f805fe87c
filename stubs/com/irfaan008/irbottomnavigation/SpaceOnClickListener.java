// Stand-in for the irbottomnavigation (SpaceNavigationView) library, which no registry serves:
// only the members this app calls. Receives taps on the bottom bar's items and centre button.
package com.irfaan008.irbottomnavigation;

public interface SpaceOnClickListener {

    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
