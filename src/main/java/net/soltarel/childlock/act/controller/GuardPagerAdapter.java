package net.soltarel.childlock.act.controller;

import android.support.v4.view.aa;
import android.support.v4.view.bl;
import android.view.View;
import android.view.ViewGroup;

/**
 * Serves the views in activity.pageViews by position and highlights the matching dot in a(int).
 */
final class GuardPagerAdapter extends aa implements bl {
	
	final GuardActivity activity;
	
	GuardPagerAdapter(GuardActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public final int a() {
        return this.activity.pageViews.size();
    }

    //判断页面view与对象是否为同一个
    @Override
    public final boolean a(View view, Object object) {
        return view == object;
    }
    
    @Override 
	public final int a(Object object)   {   
        return super.a(object);
    }

    //将页面加入容器并返回该页面
    //container ==容器   position ==位置(第几个页面)
    @Override
    public final Object a(ViewGroup container, int position)   {   
        // The same view object is added here and returned, which the identity check in a(View,
        // Object) relies on.
        container.addView(this.activity.pageViews.get(position));
        return this.activity.pageViews.get(position);
    }

    //销毁一个页卡(第几个页面)
    @Override
    public final void b(ViewGroup container, int position)   {   
    	// Removes exactly the view that was added for this position.
    	container.removeView(this.activity.pageViews.get(position));
    }

	@Override
	public final void a(int position, float offset) {}

	@Override
	public final void a(int position) {
		// Keeps the dot indicator in step with the position it receives.
		this.activity.highlightDot(position);
	}

	@Override
	public final void b(int state) {}
    
}
