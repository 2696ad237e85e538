/*
 * Turns an XML graph description into chart views shown as pages of a ViewPager. loadGraphs parses
 * the stream and copies the caller's query parameters onto graph entries with matching ids. It
 * then builds one pie, axis or list view per usable entry, each backed by a QueryTable run against
 * the given database. GraphPagerAdapter reads the package-private lists and flag directly, so the
 * adapter is attached only after both lists are filled.
 */
package net.soltarel.androidgraph;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.soltarel.androidgraph.config.BarConfig;
import net.soltarel.androidgraph.config.ChildList;
import net.soltarel.androidgraph.config.ConfigElement;
import net.soltarel.androidgraph.config.GraphConfig;
import net.soltarel.androidgraph.data.QueryTable;
import net.soltarel.androidgraph.exception.ChartException;
import net.soltarel.androidgraph.view.ChartView;
import net.soltarel.androidgraph.view.GraphGrid;
import net.soltarel.androidgraph.view.GraphPanel;
import net.soltarel.androidgraph.view.ListGraphView;
import net.soltarel.androidgraph.view.PieGraphView;
import net.soltarel.androidgraph.style.GraphType;
import net.soltarel.androidgraph.xml.GraphXmlParser;

public class GraphGroupView extends ViewPager {
    /**
     * Defaults to false. GraphPagerAdapter checks it to show either one chart per page or one
     * four-chart grid per page, so it must agree with how loadGraphs grouped the views.
     */
    boolean pagingEnabled = false;

    private ChildList graphConfig;
    /**
     * Holds every built chart view in configuration order. Entries whose type or data attributes
     * do not fit are left out, so indexes here may not match positions in the XML.
     */
    List<GraphPanel> graphViews;
    List<GraphGrid> graphPages;

    public GraphGroupView(Context context) {
        super(context);
    }

    public GraphGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Load XML file and draw graphs on the grouped view
     * @param param query parameters, keyed by graph id
     * @param db database object that contains the data you want to render graphs with
     */
    public final void loadGraphs(InputStream xmlStream, Map<String, String[]> param, SQLiteDatabase db) throws ChartException {
        // Only a ChildList root is used; any other root leaves the view unchanged and sets no
        // adapter.
        GraphXmlParser parser = new GraphXmlParser(xmlStream);
        ConfigElement config = parser.parse();
        if (config instanceof ChildList) {
            ChildList grp = (ChildList)config;
            if (param != null) {
                for (GraphConfig item : grp.children) {
                    // Parameters are matched by graph id and replace the entry's params. Entries
                    // without a key keep the null set by the GraphConfig constructor, since no XML
                    // attribute fills params.
                    if (param.containsKey(item.graphId)) {
                        item.params = param.get(item.graphId);
                    }
                }
            }
            graphConfig = grp;

            Context context = this.getContext();
            graphViews = new ArrayList<GraphPanel>();
            graphPages = new ArrayList<GraphGrid>();

            int cnt = 0;
            GraphGrid grid = null;
            for (GraphConfig item : graphConfig.children) {
                GraphPanel gv = null;
                GraphType type = item.graphType;
                // Each case builds a query and a column list. An entry missing the attributes its
                // case checks yields no view and is skipped silently, as is any type that reaches
                // the default branch.
                switch (type) {
                    case Pie: {
                        // A pie needs an x column and some data source; its field list is the x
                        // column followed by the y column.
                        if (item.xAxisId != null && (item.dataRef != null || item.sql != null)) {
                            String qry = item.sql;
                            // sql wins over ref when both are set. Without sql, ref names a table
                            // that is read whole, so ref "sales" gives the query "select * from
                            // sales".
                            if (qry == null) {
                                qry = String.format("select * from %s", item.dataRef);
                            }
                            List<String> fields = new ArrayList<String>();
                            fields.add(item.xAxisId);
                            fields.add(item.yAxisId);
                            QueryTable table = new QueryTable(db, qry, item.params, fields);
                            gv = new PieGraphView(context, item, table);
                        }
                        break;
                    }
                    case Axis: {
                        if (item.xAxisId != null && (item.dataRef != null || item.sql != null)) {
                            String qry = item.sql;
                            if (qry == null) {
                                qry = String.format("select * from %s", item.dataRef);
                            }
                            List<String> fields = new ArrayList<String>();
                            fields.add(item.xAxisId);
                            // Fields start with the x column, followed by each bar's columnId in
                            // document order; a bar with no columnId adds no field.
                            for (BarConfig bar : item.bars) {
                                if (bar.columnId != null) {
                                    fields.add(bar.columnId);
                                }
                            }
                            QueryTable table = new QueryTable(db, qry, item.params, fields);
                            gv = new ChartView(context, item, table);
                        }
                        break;
                    }
                    case List: {
                        // Lists do not require xAxisId; their first field is the scroll style's
                        // columnId, followed by the bar columns.
                        if (item.dataRef != null || item.sql != null) {
                            String qry = item.sql;
                            if (qry == null) {
                                qry = String.format("select * from %s", item.dataRef);
                            }
                            List<String> fields = new ArrayList<String>();
                            fields.add(item.scrollConfig.columnId);
                            for (BarConfig bar : item.bars) {
                                if (bar.columnId != null) {
                                    fields.add(bar.columnId);
                                }
                            }
                            QueryTable table = new QueryTable(db, qry, item.params, fields);
                            gv = new ListGraphView(context, item, table);
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (gv != null) {
                    graphViews.add(gv);

                    // cnt cycles from 0 to 3. A new grid starts at 0 and is added to graphPages
                    // once its fourth chart lands at 3.
                    if (pagingEnabled) {
                        if (cnt == 0) {
                            grid = new GraphGrid(context);
                        }
                        grid.addChart(gv);
                        if (cnt == 3) {
                            graphPages.add(grid);
                        }
                    }
                    cnt = (cnt + 1) % 4;
                }
            }
            // A last, partly filled grid is added here. With six charts, the first grid was added
            // at the fourth chart and cnt ends at 2, so the second grid, holding two charts, is
            // appended.
            if (cnt > 0) {
                graphPages.add(grid);
            }
            // attach the pager adapter
            this.setAdapter(new GraphPagerAdapter(this));
        }
    }

    /**
     * Returning false means the pager never claims a gesture from its chart children, so touches
     * reach the charts first.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }
}
