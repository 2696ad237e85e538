/*
 * Callback that lets a horizontally scrolling view follow another's scroll position.
 */
package net.soltarel.androidgraph.scroll;

/**
 * HorizontalScrollView 同步滚动的监听接口
 */
public interface ScrollSyncListener
{
    void onScrolled(int scrollX, int scrollY);
}
