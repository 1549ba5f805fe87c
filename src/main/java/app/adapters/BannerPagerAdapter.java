/*
 * Builds one ViewPager page per banner: each page is inflated from row_banner, shows the banner's
 * image as a server address (not a device uri) and its name, and on tap starts SongByCatActivity
 * with type, id and name extras. instantiateItem adds the page to the container itself and returns
 * it as the page's key, and destroyItem removes that same view.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.evnolia.ringtone22.R;
import com.evnolia.ringtone22.SongByCatActivity;

import java.util.ArrayList;

import app.models.Banner;

/** A page per banner (image and name); a tap opens the banner's songs. */
public class BannerPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Held, not copied, so getCount and instantiateItem see the caller's later changes to this
     * list.
     */
    private final ArrayList<Banner> banners;

    public BannerPagerAdapter(Context context, ArrayList<Banner> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key object is the page view itself, so identity is the whole match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Banner banner = banners.get(position);
        // attachToRoot is false because the page is added to the container explicitly before it is
        // returned.
        View page = LayoutInflater.from(context).inflate(R.layout.row_banner, container, false);
        ImageView image = page.findViewById(R.id.iv_row_banner);
        TextView name = page.findViewById(R.id.tv_row_banner);
        Images.load(image, banner.getImage(), false);
        name.setText(banner.getName());
        // The listener captures this page's banner, so each page opens its own banner whatever
        // page is shown later.
        page.setOnClickListener(v -> {
            Intent intent = new Intent(context, SongByCatActivity.class);
            intent.putExtra("type", context.getString(R.string.banner));
            intent.putExtra("id", banner.getId());
            intent.putExtra("name", banner.getName());
            context.startActivity(intent);
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }
}
