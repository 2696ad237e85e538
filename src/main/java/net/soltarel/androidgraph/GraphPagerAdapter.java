package net.soltarel.androidgraph;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * Serves either grid pages or single chart views, depending on pagingEnabled at the time of each
 * call.
 */
final class GraphPagerAdapter extends PagerAdapter {
    final GraphGroupView groupView;

    GraphPagerAdapter(GraphGroupView groupView) {
        super();
        this.groupView = groupView;
    }

    // number of pages
    @Override
    public final int getCount() {
        // This count must match the list that the other methods index, so the flag must not flip
        // while pages are shown.
        return groupView.pagingEnabled ? groupView.graphPages.size() : groupView.graphViews.size();
    }

    // adds the page at the given position to the pager and returns it
    @Override
    public final Object instantiateItem(View collection, int position) {
        if (groupView.pagingEnabled) {
            ((ViewPager)collection).addView(groupView.graphPages.get(position));
            // The returned key is the view itself, which the identity check below relies on.
            return groupView.graphPages.get(position);
        } else {
            ((ViewPager)collection).addView(groupView.graphViews.get(position));
            return groupView.graphViews.get(position);
        }
    }

    // whether the view is the given page object
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // removes the page at the given position from the pager
    @Override
    public final void destroyItem(View collection, int position, Object object) {
        // Removes by position, so the lists must not change while the pager holds pages.
        if (groupView.pagingEnabled) {
            ((ViewPager)collection).removeView(groupView.graphPages.get(position));
        } else {
            ((ViewPager)collection).removeView(groupView.graphViews.get(position));
        }
    }
}
