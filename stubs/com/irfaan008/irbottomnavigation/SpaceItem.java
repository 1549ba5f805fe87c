// Stand-in for the irbottomnavigation (SpaceNavigationView) library, which no registry serves:
// only the members this app calls. One entry of the bottom bar: a name and an icon resource.
package com.irfaan008.irbottomnavigation;

public class SpaceItem {

    final String name;
    final int iconRes;

    public SpaceItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }
}
