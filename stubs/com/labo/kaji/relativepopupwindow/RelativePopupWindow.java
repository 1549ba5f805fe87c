// Stand-in for the RelativePopupWindow library, which no registry serves: only the members this
// app calls. A PopupWindow that shows its content above, over or below an anchor view.
package com.labo.kaji.relativepopupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class RelativePopupWindow extends PopupWindow {

    public RelativePopupWindow(Context context) {
        super(context);
    }

    /**
     * vertPos: 0 = centred on the anchor, 1 = above it, 2 = below it.
     * horizPos: 0 = centred on the anchor, 1 = to its left, 2 = to its right.
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        View content = getContentView();
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        content.measure(unspecified, unspecified);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        // showAsDropDown offsets are measured from the anchor's bottom-left corner.
        int y;
        switch (vertPos) {
            case 1:
                y = -anchorHeight - height;
                break;
            case 2:
                y = 0;
                break;
            default:
                y = -(anchorHeight + height) / 2;
                break;
        }
        int x;
        switch (horizPos) {
            case 1:
                x = -width;
                break;
            case 2:
                x = anchorWidth;
                break;
            default:
                x = (anchorWidth - width) / 2;
                break;
        }
        showAsDropDown(anchor, x, y, Gravity.NO_GRAVITY);
    }
}
