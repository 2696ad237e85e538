package net.soltarel.childlock.act.controller;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Serves the views in activity.pageViews by position and highlights the matching dot in onPageSelected(int).
 */
final class GuardPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	
	final GuardActivity activity;
	
	GuardPagerAdapter(GuardActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public final int getCount() {
        return this.activity.pageViews.size();
    }

    //判断页面view与对象是否为同一个
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override 
	public final int getItemPosition(Object object)   {   
        return super.getItemPosition(object);
    }

    //将页面加入容器并返回该页面
    //container ==容器   position ==位置(第几个页面)
    @Override
    public final Object instantiateItem(ViewGroup container, int position)   {   
        // The same view object is added here and returned, which the identity check in isViewFromObject(View,
        // Object) relies on.
        container.addView(this.activity.pageViews.get(position));
        return this.activity.pageViews.get(position);
    }

    //销毁一个页卡(第几个页面)
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)   {   
    	// Removes exactly the view that was added for this position.
    	container.removeView(this.activity.pageViews.get(position));
    }

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {}

	@Override
	public final void onPageSelected(int position) {
		// Keeps the dot indicator in step with the position it receives.
		this.activity.highlightDot(position);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {}
    
}
