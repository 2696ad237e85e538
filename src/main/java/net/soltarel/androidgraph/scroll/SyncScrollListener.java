/*
 * Sync group member that moves its target scroller to a broadcast position; SyncHorScrollView
 * creates one per instance, with itself as both owner and target.
 */
package net.soltarel.androidgraph.scroll;

import android.widget.HorizontalScrollView;

public final class SyncScrollListener
        implements ScrollSyncListener
{
    public HorizontalScrollView target;
    final SyncHorScrollView owner;

    public SyncScrollListener(SyncHorScrollView owner, HorizontalScrollView target)
    {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onScrolled(int scrollX, int scrollY)
    {
        target.scrollTo(scrollX, scrollY);
    }
}
