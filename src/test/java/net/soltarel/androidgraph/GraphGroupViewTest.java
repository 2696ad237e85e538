package net.soltarel.androidgraph;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.soltarel.androidgraph.gauge.PieChart;
import net.soltarel.androidgraph.scroll.TableView;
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

// The pie and the list graph of pie_and_list.xml over a table of four children's minutes.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GraphGroupViewTest {
	private SQLiteDatabase db;
	private GraphGroupView group;

	@Before
	public void setUp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		db = SQLiteDatabase.create(null);
		db.execSQL("create table usage (name text, minutes integer)");
		for (Object[] row : new Object[][] { { "A", 10 }, { "B", 20 }, { "C", 30 }, { "D", 60 } }) {
			db.execSQL("insert into usage values (?, ?)", row);
		}
		group = new GraphGroupView(activity);
		activity.setContentView(group);
		group.loadGraphs(getClass().getResourceAsStream("pie_and_list.xml"), null, db);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		db.close();
	}

	// What the view draws, recorded by Robolectric's canvas.
	private static ShadowLegacyCanvas draw(View view) {
		Canvas canvas = new Canvas();
		view.draw(canvas);
		return (ShadowLegacyCanvas) Shadow.extract(canvas);
	}

	private static List<String> texts(View view) {
		ShadowLegacyCanvas canvas = draw(view);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) texts.add(canvas.getDrawnTextEvent(i).text);
		return texts;
	}

	private static <T> T child(View parent, Class<T> type) {
		for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
			if (type.isInstance(((ViewGroup) parent).getChildAt(i))) return type.cast(((ViewGroup) parent).getChildAt(i));
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	// A touch at the given angle around the view's centre, at the given second.
	private static void touch(View view, int second, int action, double degrees) {
		float r = Math.min(view.getWidth(), view.getHeight()) / 4f;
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
		float start = 90 - 15;
		for (int i = 0; i < 4; i++) {
			ShadowCanvas.ArcPaintHistoryEvent arc = canvas.getDrawnArc(i);
			assertEquals(start, arc.startAngle, 0.01f);
			assertEquals(sweeps[i], arc.sweepAngle, 0.01f);
			start += sweeps[i];
		}
		assertEquals(List.of("A", "", "8%", "10"), texts(child(pie, DualTextLabel.class)));

		// Turning the pie by 220 degrees brings C (30 of 120) under the indicator, off its middle.
		touch(chart, 0, MotionEvent.ACTION_DOWN, 0);
		touch(chart, 1, MotionEvent.ACTION_MOVE, 220);
		touch(chart, 2, MotionEvent.ACTION_UP, 220);
		assertEquals(List.of("C", "", "25%", "30"), texts(child(pie, DualTextLabel.class)));
		assertEquals(0, draw(chart).getTextHistoryCount());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		canvas = draw(chart);
		ShadowCanvas.ArcPaintHistoryEvent c = canvas.getDrawnArc(2);
		assertEquals(90, (c.startAngle + c.sweepAngle / 2) % 360, 0.5f);
		assertEquals(90, c.sweepAngle, 0.01f);
		assertEquals(4, canvas.getTextHistoryCount());
	}

	@Test
	public void listShowsTheRowsUnderTheHeadersWithTheFirstColumn() {
		TableView table = child(group.graphViews.get(1), TableView.class);
		ShadowLegacyCanvas canvas = draw(table);
		assertEquals(List.of("Child", "Minutes", "A", "B", "C", "D", "10", "20", "30", "60"), texts(table));
		for (int row = 1; row < 4; row++) {
			assertTrue(canvas.getDrawnTextEvent(2 + row).y > canvas.getDrawnTextEvent(1 + row).y);
		}
	}
}
