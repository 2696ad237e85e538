package net.soltarel.androidgraph.scroll;

import java.util.ArrayList;
import java.util.List;

/**
 *  表格中 HorizontalScrollView 同步滚动的操作
 */

public final class ScrollSyncGroup
{
    /**
     * 同步滚动的监听列表
     */
    List<ScrollSyncListener> listeners = new ArrayList<ScrollSyncListener>();

}
