/*
 * Shows a guide of full-screen image pages, swiped one by one, with one dot per page. The guide
 * covers point mode, timely mode or the device list. The "guard_type" extra picks one of these
 * sets; without it (noGuardType) all three sets are shown in the order device, point, timely.
 * Creating the screen records that the chosen guide was seen, and the list and control screens
 * check that flag before opening it again. Only the last page has a button, and pressing it closes
 * the guide; the Back key is ignored unless all sets are shown.
 */
package net.soltarel.childlock.act.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import net.soltarel.childlock.MyBaseActivity;
import net.soltarel.childlock.R;
import net.soltarel.childlock.crypto.ServerConfig;

public class GuardActivity extends MyBaseActivity implements View.OnClickListener {

    public static String guardTypeExtra = "guard_type";
    public static int noGuardType = -1;
	public static int TYPE_POINT = 0;
	public static int TYPE_TIMELY = 1;
	public static int TYPE_DEVICE = 2;
	/**
	 * Pages per guide set. The full tour therefore shows 3 + 2 + 3 = 8 pages and 8 dots.
	 */
	public static int pointPageCount = 2;
	public static int timelyPageCount = 3;
	public static int devicePageCount = 3;

	private ViewPager pager;
	ArrayList<View> pageViews;
	private ViewGroup dotLayout;
	private ArrayList<ImageView> dotViews;

    private String deviceId;
    private int guardType;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guard_layout);

		Intent intent = getIntent();
		// A missing extra yields noGuardType, which is the full tour opened from the product page.
		guardType = intent.getIntExtra(guardTypeExtra, noGuardType);
		if (intent.hasExtra("deviceId")) {
			deviceId = intent.getStringExtra("deviceId");
		}

		pager = (ViewPager) findViewById(R.id.guardViewPager);
		pageViews = new ArrayList<View>();
		dotLayout = (ViewGroup) findViewById(R.id.guardDotLayout);
		dotViews = new ArrayList<ImageView>();
		setupPages();

		// The flag is written when the guide is created, not when it is closed, and the full tour
		// writes no flag.
		SharedPreferences pref = ServerConfig.getPreferences();
		SharedPreferences.Editor editor = pref.edit();
		if (guardType == TYPE_POINT) {
			editor.putBoolean("have_visit_guard_point", true);
		} else if (guardType == TYPE_TIMELY) {
			editor.putBoolean("have_visit_guard_timely", true);
		} else if (guardType == TYPE_DEVICE) {
			editor.putBoolean("have_visit_guard_device", true);
		}
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    private void setupPages() {
        pageViews = new ArrayList<View>();
        dotViews = new ArrayList<ImageView>();
        // Only the last set added gets the button, so in the full tour it appears on the last
        // timely page alone.
        if (guardType == noGuardType) {
            addPages(TYPE_DEVICE, false);
            addPages(TYPE_POINT, false);
            addPages(TYPE_TIMELY, true);
        } else {
            addPages(guardType, true);
        }

        // Dots are added only after all pages are built, so their count matches the page count,
        // and the first dot starts highlighted.
        dotLayout.removeAllViews();
        for (View v : dotViews) {
            dotLayout.addView(v);
        }
        highlightDot(0);

        GuardPagerAdapter adapter = new GuardPagerAdapter(this);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(adapter);
    }

        /**
         * Sets the dot at index to white and every other dot to grey. It is package-visible, so
         * other classes in this package can call it.
         */
        final void highlightDot(int index) {
		for (int i = 0; i < dotViews.size(); i++) {
			dotViews.get(i).setImageResource(
				i == index ? R.drawable.dot_white : R.drawable.dot_grey);
		}
	}

	private void addPages(int type, boolean hasButton) {
		int count = 0;
		String baseName = "";
        if (type == TYPE_POINT) {
			count = pointPageCount;
			baseName = "guard_point_";
		} else if (type == TYPE_TIMELY) {
			count = timelyPageCount;
			baseName = "guard_timely_";
		} else if (type == TYPE_DEVICE) {
			count = devicePageCount;
			baseName = "guard_device_";
		}
		// Pages 0 to count-2 have no button, and page count-1 takes hasButton. For example, the
		// timely set builds guard_timely_0, guard_timely_1 and guard_timely_2, and only the last
		// has the button.
		for (int i = 0; i < count - 1; i++) {
			View pv = createPage(baseName, i, false);
			pageViews.add(pv);
		}
		View pv = createPage(baseName, count - 1, hasButton);
		pageViews.add(pv);

		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(this);
			iv.setPadding(5, 0, 5, 0);
			dotViews.add(iv);
		}
	}

	private View createPage(String name, int index, boolean hasButton) {
		View view = LayoutInflater.from(this).inflate(R.layout.guard_page, null);
		ImageView nextBtn = (ImageView) view.findViewById(R.id.guardNextBtn);
		// The page background is looked up by drawable name, baseName plus index; getIdentifier
		// returns 0 when no such drawable exists.
		int rid = getResources().getIdentifier(name + index, "drawable", getPackageName());
		view.setBackgroundResource(rid);
		if (hasButton == true) {
			nextBtn.setVisibility(View.VISIBLE);
		} else {
			nextBtn.setVisibility(View.GONE);
		}
		// The listener is attached on every page, but the button is visible only on the last one.
		nextBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so a single-set guide can be left only through the button.
		if (keyCode == KeyEvent.KEYCODE_BACK && guardType != noGuardType) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
