package com.dravatix.lovebird.view;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Repeats the pages of a wrapped adapter many times over, so a pager can be swiped on in either
 * direction without reaching an end. Virtual position p shows real page p % getRealCount().
 */
public class InfinitePagerAdapter extends PagerAdapter {
    /**
     * Example: 5 real pages give 500 virtual ones, and the pager starts at 250 with 250 pages to
     * spare on each side.
     */
    static final int REPEATS = 100;

    private final PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    @Override
    public int getCount() {
        // A wrapped adapter with no pages gives an empty pager.
        return getRealCount() * REPEATS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 real pages, virtual position 7 shows page 1. The same page object
        // answers for every repeat.
        return adapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The wrapped adapter keeps each real page; it is reused for every repeat.
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The wrapped adapter sees only real positions.
        adapter.setPrimaryItem(container, position % getRealCount(), object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page objects belong to the wrapped adapter, so it alone decides which view matches
        // which object.
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }

    /**
     * Observers go to the wrapped adapter, so its notifyDataSetChanged reaches the pager, which
     * then reads the repeated count from here.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}
