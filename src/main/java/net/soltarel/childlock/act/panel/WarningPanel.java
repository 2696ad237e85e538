/*
 * Shows a warning section whenever the device's connection status is anything but normal, and
 * hides it otherwise, the opposite of the other panels' test. A device with no certificate gets a
 * red warning and pull-down refresh is turned off. Any other failure gets a yellow warning, a
 * message chosen by whether the device runs Android, a pull hint, and pull-down enabled. Pulling
 * down resets the header and asks the server for the connection status, while a footer pull is
 * only reset.
 */
package net.soltarel.childlock.act.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.soltarel.childlock.R;
import net.soltarel.childlock.act.controller.ControlActivity;
import net.soltarel.childlock.crypto.ServerTasks;
import net.soltarel.childlock.model.CtrlDevice;
import net.soltarel.childlock.view.OnFooterRefreshListener;
import net.soltarel.childlock.view.OnHeaderRefreshListener;
import net.soltarel.childlock.view.PullToRefreshView;

public final class WarningPanel implements OnFooterRefreshListener, OnHeaderRefreshListener {

	private ControlActivity activity;
	private CtrlDevice device;
	private ViewGroup container;
	private TextView warningText;
	private ImageView warningImg;
	private TextView pullNoticeText;
	private PullToRefreshView refreshView;

	public WarningPanel(ControlActivity activity, CtrlDevice device) {

		this.activity = activity;
		this.device = device;

		container = (ViewGroup) activity.findViewById(R.id.part_control_warning);
		warningText = (TextView) container.findViewById(R.id.warningText);
		warningImg = (ImageView) container.findViewById(R.id.warningImg);
		pullNoticeText = (TextView) container.findViewById(R.id.pullNoticeText);
		refreshView = (PullToRefreshView) container.findViewById(R.id.warning_pull_to_refresh_layout);

		refreshView.setHeaderListener(this);
		refreshView.setFooterListener(this);
		refreshView.completeFooterLoading();
	}

	public void refresh(CtrlDevice device) {
		this.device = device;
		int connectStatus = this.device.getConnectStatus();

		// A normal connection hides this panel and returns before the title is changed, leaving
		// the title to the mode panels.
		if (connectStatus == CtrlDevice.CONNECT_STATUS_NORMAL) {
			container.setVisibility(View.GONE);
			return;
		}

		container.setVisibility(View.VISIBLE);
		String title = "警告";
		activity.setTopBarTitle(title);

		// Only the no-certificate state turns off the pull-down, so the user cannot ask for a new
		// status check from that state.
		if (connectStatus == CtrlDevice.CONNECT_STATUS_NO_CERTIFICATE) {
			warningText.setText(R.string.warning_no_cert);
			warningImg.setImageResource(R.drawable.warning_redb);
			pullNoticeText.setVisibility(View.GONE);
			refreshView.setCanHeaderRefresh(false);
		} else {
			if (device.isAndroid()) {
				warningText.setText(R.string.warning_connect_fail_for_android);
			} else {
				warningText.setText(R.string.warning_connect_fail);
			}
			warningImg.setImageResource(R.drawable.warning_yellow);
			pullNoticeText.setVisibility(View.VISIBLE);
			refreshView.setCanHeaderRefresh(true);
		}
	}

	@Override
	public void onFooterRefresh() {
		refreshView.resetFooter();
	}

	@Override
	public void onHeaderRefresh() {
		refreshView.resetHeader();
		// The header is reset before the status request is sent rather than after its result
		// arrives.
		ServerTasks.fetchConnectionStatusById(activity, device.get_id());
	}
}
