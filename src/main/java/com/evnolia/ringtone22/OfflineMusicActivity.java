package com.evnolia.ringtone22;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.albums.AlbumsFragment2;
import app.albums.ArtistsFragment;
import app.albums.MyPlaylistFragment2;

/**
 * The library of the device, opened when the app starts without a network: albums, artists and
 * the offline playlists in three tabs.
 */
public class OfflineMusicActivity extends BaseActivity {

    ViewPager viewPager;
    TabLayout tabLayout;
    OfflinePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_offline_music, container);
        getSupportActionBar().setTitle(getString(R.string.offline_music));

        viewPager = findViewById(R.id.vp_offline_music);
        tabLayout = findViewById(R.id.tab_offline_music);
        pagerAdapter = new OfflinePagerAdapter(getSupportFragmentManager());
        // All three pages stay, so a tab that loaded once keeps its list.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        // The tabs read the device's music once, so they are filled only when storage may be read.
        if (canReadStorage()) {
            viewPager.setAdapter(pagerAdapter);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    private boolean canReadStorage() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A refusal is told by BaseActivity, which answers request code 1.
        if (requestCode == 1 && viewPager.getAdapter() == null && canReadStorage()) {
            viewPager.setAdapter(pagerAdapter);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** BEHAVIOR_SET_USER_VISIBLE_HINT: the fragments start loading from setUserVisibleHint(true). */
    class OfflinePagerAdapter extends FragmentPagerAdapter {

        OfflinePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return AlbumsFragment2.newInstance(0);
                case 1:
                    return ArtistsFragment.newInstance(1);
                default:
                    return MyPlaylistFragment2.newInstance(2);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.albums);
                case 1:
                    return getString(R.string.artist);
                default:
                    return getString(R.string.playlist);
            }
        }
    }
}
