// Stand-in for the irbottomnavigation (SpaceNavigationView) library, which no registry serves:
// only the members this app calls. A plain horizontal bar: the first half of the items, a round
// centre button, then the rest. The selected item shows its name in a different colour.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the items out in one row, with the round centre button after the first half, so three items
 * give one item, the button, then two. The selected item's label is white and the rest are grey.
 * Tapping an unselected item selects it and reports onItemClick; tapping the selected one reports
 * onItemReselected.
 */
public class SpaceNavigationView extends LinearLayout {

    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int NORMAL_COLOR = Color.GRAY;
    private static final int CENTRE_COLOR = 0xFFE91E63;

    private final List<SpaceItem> items = new ArrayList<>();
    private final List<TextView> labels = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int selected = 0;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF212121);
    }

    /**
     * The saved state is ignored, so unlike the library this does not restore the selected item
     * after recreation; it only lays the items out again.
     */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        rebuild();
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        rebuild();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    public void changeCurrentItem(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        select(index);
        if (listener != null) {
            listener.onItemClick(index, items.get(index).name);
        }
    }

    private void onItemTapped(int index) {
        String name = items.get(index).name;
        if (index == selected) {
            if (listener != null) {
                listener.onItemReselected(index, name);
            }
        } else {
            select(index);
            if (listener != null) {
                listener.onItemClick(index, name);
            }
        }
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < labels.size(); i++) {
            labels.get(i).setTextColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    private void rebuild() {
        removeAllViews();
        labels.clear();
        int left = items.size() / 2;
        for (int i = 0; i < items.size(); i++) {
            if (i == left) {
                addView(centreButton());
            }
            addView(itemView(i));
        }
        if (items.size() == left) {
            addView(centreButton());
        }
        select(selected);
    }

    private View itemView(final int index) {
        SpaceItem item = items.get(index);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setClickable(true);
        box.setContentDescription(item.name);
        ImageView icon = new ImageView(getContext());
        if (item.iconRes != 0) {
            icon.setImageResource(item.iconRes);
        }
        box.addView(icon, new LayoutParams(dp(24), dp(24)));
        TextView label = new TextView(getContext());
        label.setText(item.name);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setGravity(Gravity.CENTER);
        box.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        labels.add(label);
        box.setOnClickListener(v -> onItemTapped(index));
        box.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return box;
    }

    private View centreButton() {
        TextView centre = new TextView(getContext());
        centre.setText("+");
        centre.setTextColor(Color.WHITE);
        centre.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        centre.setGravity(Gravity.CENTER);
        centre.setContentDescription("centre");
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(CENTRE_COLOR);
        centre.setBackground(circle);
        centre.setClickable(true);
        centre.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCentreButtonClick();
            }
        });
        LayoutParams lp = new LayoutParams(dp(48), dp(48));
        lp.setMargins(dp(8), 0, dp(8), 0);
        centre.setLayoutParams(lp);
        return centre;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
