/*
 * Static help screen explaining how to leave forced mode. Its top bar has a back button on the
 * left and the right button hidden, and the class is marked deprecated.
 */
package net.soltarel.childlock.act.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.soltarel.childlock.R;
import net.soltarel.childlock.TopBarUIActivity;

@SuppressWarnings("deprecation")
@Deprecated
public class UnfreezeNoticeActivity extends TopBarUIActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unfreeze_notice);
		ImageView backBtn = (ImageView) this.findViewById(R.id.topBarLeftBtn);
		backBtn.setImageResource(R.drawable.return_btn_bg);//设置左侧返回按钮
		this.findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
		setTopBarTitle("如何解除强制模式");//设置标题
	}

}
