// Stand-in for the EnchantedViewPager library, which no registry serves: only the members this
// app calls. A ViewPager whose pages fade (useAlpha) and/or shrink (useScale) away from the centre.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {

    private boolean alpha;
    private boolean scale;

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void useAlpha() {
        alpha = true;
        applyTransformer();
    }

    public void useScale() {
        scale = true;
        applyTransformer();
    }

    private void applyTransformer() {
        setPageTransformer(false, this::transformPage);
    }

    private void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        page.setAlpha(alpha ? 1f - 0.5f * distance : 1f);
        float factor = scale ? 1f - 0.2f * distance : 1f;
        page.setScaleX(factor);
        page.setScaleY(factor);
    }
}
