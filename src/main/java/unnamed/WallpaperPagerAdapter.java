/*
 * Gives a ViewPager one WallpaperPage per list entry and keeps the live pages by position. Only
 * the page that is current when created loads at once; the caller activates the others later
 * through getPageAt.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smartwidgets.model.WallpaperModel;

import java.util.ArrayList;

/** A page for each wallpaper of the list it was given; the list may grow after it is made. */
public class WallpaperPagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Kept by reference. After the caller adds to the list, notifyDataSetChanged must be called,
     * because getCount reads the size afresh.
     */
    private final ArrayList<WallpaperModel> wallpapers;
    /**
     * Holds only the pages that currently exist, since destroyItem removes them.
     */
    private final SparseArray<WallpaperPage> pages = new SparseArray<>();

    public WallpaperPagerAdapter(Context context, ViewPager pager, ArrayList<WallpaperModel> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
    }

    @Override
    public int getCount() {
        return wallpapers.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WallpaperPage page = new WallpaperPage(context, wallpapers.get(position));
        container.addView(page);
        pages.put(position, page);
        // The container must be the ViewPager itself, because of this cast.
        page.setActive(position == ((ViewPager) container).getCurrentItem());
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        container.removeView((View) page);
        pages.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object page) {
        return view == page;
    }

    public WallpaperPage getPageAt(int position) {
        // Null for a position whose page has not been created or has been destroyed.
        return pages.get(position);
    }
}
