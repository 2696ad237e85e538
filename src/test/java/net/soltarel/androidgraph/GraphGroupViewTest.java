/*
 * Tests GraphGroupView and the pie, list and axis views it builds. Robolectric's legacy graphics
 * mode is on, so canvas calls are recorded rather than rendered, and the tests assert on the arcs,
 * texts and paths that a view drew. Each test starts from its own in-memory SQLite table of four
 * rows whose minutes add up to 120. setUp loads pie_and_list.xml into a group, where
 * graphViews.get(0) holds a pie and get(1) a list. Tests that need other graphs build a new group
 * from an inline XML string through load, which replaces the activity's content. The main looper
 * is idled after each load so that posted work has run before any assertion.
 */
package net.soltarel.androidgraph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.soltarel.androidgraph.chart.AxisView;
import net.soltarel.androidgraph.chart.LineGraphView;
import net.soltarel.androidgraph.config.GraphConfig;
import net.soltarel.androidgraph.data.QueryTable;
import net.soltarel.androidgraph.gauge.PieChart;
import net.soltarel.androidgraph.scroll.BodyScrollView;
import net.soltarel.androidgraph.scroll.BodyView;
import net.soltarel.androidgraph.scroll.HeaderScrollView;
import net.soltarel.androidgraph.scroll.TableView;
import net.soltarel.androidgraph.view.PieGraphView;
import net.soltarel.androidgraph.widget.DualTextLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.xml.sax.helpers.AttributesImpl;

// The pie and the list graph of pie_and_list.xml over a table of four children's minutes.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GraphGroupViewTest {
	// A bar and a line series over the minutes, with a bottom margin under the axis.
	private static final String CHART = "<GraphGroup><Graph type=\"axis\" xAxisId=\"name\""
			+ " sql=\"select name, minutes, minutes * 2 as twice from usage\"><Axis margin=\"8,8,8,20\" />"
			+ "<Column columnId=\"minutes\" type=\"barStyle1\" /><Column columnId=\"twice\" type=\"lineShadow\" />"
			+ "</Graph></GraphGroup>";
	/**
	 * A pie that names its table through ref instead of an sql query; only the empty-table test
	 * uses it.
	 */
	private static final String PIE = "<GraphGroup><Graph type=\"pie\" xAxisId=\"name\" yAxisId=\"minutes\" ref=\"usage\" /></GraphGroup>";
	// A list with three value columns, wider than the screen.
	private static final String WIDE_LIST = "<GraphGroup><Graph type=\"list\""
			+ " sql=\"select name, minutes, minutes * 2 as twice, minutes * 3 as thrice from usage\">"
			+ "<FirstColumn columnId=\"name\" columnName=\"Child\" /><Column columnId=\"minutes\" columnName=\"1\" />"
			+ "<Column columnId=\"twice\" columnName=\"2\" /><Column columnId=\"thrice\" columnName=\"3\" /></Graph></GraphGroup>";

	/**
	 * Rebuilt by setUp before every test; group is the one loaded from pie_and_list.xml, and tests
	 * that call load get a separate group.
	 */
	private Activity activity;
	private SQLiteDatabase db;
	private GraphGroupView group;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A null path gives an in-memory database, so each test gets a fresh table and nothing
		// carries over between tests.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table usage (name text, minutes integer)");
		// Minutes of 10, 20, 30 and 60 out of 120 give pie sweeps of 30, 60, 90 and 180 degrees;
		// for example A is 10/120 of 360, which is 30.
		for (Object[] row : new Object[][] { { "A", 10 }, { "B", 20 }, { "C", 30 }, { "D", 60 } }) {
			db.execSQL("insert into usage values (?, ?)", row);
		}
		group = new GraphGroupView(activity);
		activity.setContentView(group);
		// The XML is read from the test classpath next to this class; setUp idles the looper right
		// after, as load does.
		group.loadGraphs(getClass().getResourceAsStream("pie_and_list.xml"), null, db);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		db.close();
	}

	// A new group of the given graphs replaces the activity's content.
	private GraphGroupView load(String xml) throws Exception {
		GraphGroupView group = new GraphGroupView(activity);
		activity.setContentView(group);
		group.loadGraphs(new ByteArrayInputStream(xml.getBytes("UTF-8")), null, db);
		shadowOf(Looper.getMainLooper()).idle();
		return group;
	}

	// What the view draws, recorded by Robolectric's canvas.
	private static ShadowLegacyCanvas draw(View view) {
		// A canvas with no bitmap is enough here because the legacy shadow records each call made
		// on it.
		Canvas canvas = new Canvas();
		view.draw(canvas);
		return (ShadowLegacyCanvas) Shadow.extract(canvas);
	}

	private static List<String> texts(View view) {
		ShadowLegacyCanvas canvas = draw(view);
		List<String> texts = new ArrayList<String>();
		// Texts are collected in drawing order, so a list assertion also checks the order in which
		// they were drawn.
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) texts.add(canvas.getDrawnTextEvent(i).text);
		return texts;
	}

	/**
	 * Only direct children are searched and the first match is returned; a missing type fails the
	 * test with an AssertionError that names it.
	 */
	private static <T> T child(View parent, Class<T> type) {
		for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
			if (type.isInstance(((ViewGroup) parent).getChildAt(i))) return type.cast(((ViewGroup) parent).getChildAt(i));
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	// A touch at the given angle around the view's centre, at the given second.
	private static void touch(View view, int second, int action, double degrees) {
		// The radius is a quarter of the smaller side, so the point lies well inside the pie.
		// Angle 0 points right, and since screen y grows downward, 90 points down: in a 400 by 400
		// view with r = 100, 90 degrees gives (200, 300).
		float r = Math.min(view.getWidth(), view.getHeight()) / 4f;
		// Down time is 0 and the event time is the given second times 1000 ms, so consecutive
		// steps are one second apart.
		view.dispatchTouchEvent(MotionEvent.obtain(0, second * 1000, action,
				view.getWidth() / 2f + (float) (r * Math.cos(Math.toRadians(degrees))),
				view.getHeight() / 2f + (float) (r * Math.sin(Math.toRadians(degrees))), 0));
	}

	@Test
	public void pieSlicesFollowTheValuesAndASelectedSliceSettlesOnTheIndicator() {
		View pie = group.graphViews.get(0);
		PieChart chart = child(pie, PieChart.class);
		// The first slice is centred on the indicator at 90 degrees, the others follow it.
		ShadowLegacyCanvas canvas = draw(chart);
		float[] sweeps = { 30, 60, 90, 180 };
		// The first slice sweeps 30 degrees and is centred on 90, so it starts at 90 - 15 = 75;
		// each later slice starts where the previous one ended.
		float start = 90 - 15;
		for (int i = 0; i < 4; i++) {
			ShadowCanvas.ArcPaintHistoryEvent arc = canvas.getDrawnArc(i);
			assertEquals(start, arc.startAngle, 0.01f);
			assertEquals(sweeps[i], arc.sweepAngle, 0.01f);
			start += sweeps[i];
		}
		// The label shows A, an empty line, 8% (10 of 120 is 8.33 percent, shown as 8%) and the
		// raw value 10.
		assertEquals(List.of("A", "", "8%", "10"), texts(child(pie, DualTextLabel.class)));

		// Turning the pie by 220 degrees brings C (30 of 120) under the indicator, off its middle.
		touch(chart, 0, MotionEvent.ACTION_DOWN, 0);
		touch(chart, 1, MotionEvent.ACTION_MOVE, 220);
		touch(chart, 2, MotionEvent.ACTION_UP, 220);
		assertEquals(List.of("C", "", "25%", "30"), texts(child(pie, DualTextLabel.class)));
		// Right after release the chart itself draws no text.
		assertEquals(0, draw(chart).getTextHistoryCount());

		// After five seconds the selected slice has turned so that its middle lies on 90, and the
		// chart draws four texts again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		canvas = draw(chart);
		ShadowCanvas.ArcPaintHistoryEvent c = canvas.getDrawnArc(2);
		// The modulo is taken because start angles can pass 360 after turning.
		assertEquals(90, (c.startAngle + c.sweepAngle / 2) % 360, 0.5f);
		assertEquals(90, c.sweepAngle, 0.01f);
		assertEquals(4, canvas.getTextHistoryCount());
	}

	@Test
	public void listShowsTheRowsUnderTheHeadersWithTheFirstColumn() {
		TableView table = child(group.graphViews.get(1), TableView.class);
		ShadowLegacyCanvas canvas = draw(table);
		// Headers come first, then the first column's names, then the minutes, so rows are drawn
		// column by column.
		assertEquals(List.of("Child", "Minutes", "A", "B", "C", "D", "10", "20", "30", "60"), texts(table));
		for (int row = 1; row < 4; row++) {
			// Text event 2 + row is the name of that row (event 2 is A), so each name must lie
			// lower than the one before it.
			assertTrue(canvas.getDrawnTextEvent(2 + row).y > canvas.getDrawnTextEvent(1 + row).y);
		}
	}

	@Test
	public void chartTicksSitOnTheGridAndARelayoutRedrawsTheLineFromScratch() throws Exception {
		View chart = load(CHART).graphViews.get(0);
		// The lowest tick, 0, lies at the bottom of the value span, where the marker starts.
		AxisView axis = child(chart, AxisView.class);
		// Text event 1 is the lowest tick, drawn as 0.0.
		ShadowCanvas.TextHistoryEvent zero = draw(axis).getDrawnTextEvent(1);
		assertEquals("0.0", zero.text);
		// The tick's y is relative to the layout bounds, so adding their top gives the canvas y,
		// which must meet the marker's top.
		assertEquals(axis.getMarkerRect().top, axis.getLayoutBounds().top + zero.y, 0.5f);

		// After another layout the line's fill still has one point per row plus the two baseline ends.
		chart.layout(chart.getLeft(), chart.getTop(), chart.getRight(), chart.getBottom() - 40);
		ShadowLegacyPath fill = Shadow.extract(draw(child(chart, LineGraphView.class)).getDrawnPath(0));
		// Four rows plus the two baseline ends give 6 points; points left over from the earlier
		// layout would make the count larger.
		assertEquals(6, fill.getPoints().size());
	}

	@Test
	public void panelsOverAnEmptyOrMissingTableStayBare() throws Exception {
		db.execSQL("delete from usage");
		// Only the panel's own frame and border remain.
		assertEquals(2, load(CHART).graphViews.get(0).getChildCount());
		assertEquals(2, load(PIE).graphViews.get(0).getChildCount());
		// A PieGraphView built with a default GraphConfig also keeps just those two children.
		assertEquals(2, new PieGraphView(activity, new GraphConfig(), null).getChildCount());
	}

	@Test
	public void sortingByMinutesPutsEmptyValuesLast() {
		// Row E has a null minutes value and is the fifth row, index 4.
		db.execSQL("insert into usage values ('E', null)");
		QueryTable table = new QueryTable(db, "select * from usage", null, List.of("name", "minutes"));
		table.sortByColumn(1);
		// order lists row indexes by descending minutes, D (60) at index 3 down to A (10) at 0,
		// with the null row 4 last.
		assertArrayEquals(new int[] { 3, 2, 1, 0, 4 }, table.order);
	}

	@Test
	public void graphAnimationDurationIsReadUnscaled() {
		GraphConfig config = new GraphConfig();
		AttributesImpl attributes = new AttributesImpl();
		attributes.addAttribute("", "", "animationDuration", "CDATA", "0.5");
		config.parseAttributes(attributes);
		// The value comes back as 0.5, neither scaled nor turned into milliseconds.
		assertEquals(0.5f, config.animationDuration, 0);
	}

	@Test
	public void headerAndBodyScrollTogetherAndAReplacedTableNoLongerFollows() throws Exception {
		// The body's scroll view is found through TableView, BodyView and LinearLayout in turn;
		// this one belongs to the first load, which the next load replaces.
		BodyScrollView oldBody = child(child(child(child(load(WIDE_LIST).graphViews.get(0), TableView.class),
				BodyView.class), LinearLayout.class), BodyScrollView.class);
		TableView table = child(load(WIDE_LIST).graphViews.get(0), TableView.class);
		HeaderScrollView header = child(table, HeaderScrollView.class);
		BodyScrollView body = child(child(child(table, BodyView.class), LinearLayout.class), BodyScrollView.class);

		// A second on, so a scroll would animate; frames are drawn while that would run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		header.scrollTo(50, 0);
		// Twenty 20 ms steps cover 400 ms, and the table is drawn at each step so that
		// frame-driven scrolling can run.
		for (int frame = 0; frame < 20; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			draw(table);
		}
		assertEquals(50, header.getScrollX());
		assertEquals(50, body.getScrollX());
		// The replaced table's body stays at 0, so scrolling a header only moves the body of its
		// own table.
		assertEquals(0, oldBody.getScrollX());
	}
}
