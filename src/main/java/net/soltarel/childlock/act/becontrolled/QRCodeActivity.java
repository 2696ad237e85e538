/*
 * Shows the receiver's binding QR code once the device is enrolled, and otherwise starts
 * enrollment. The enrolled flag is read from the shared preferences in onCreate and again on each
 * refresh, so the code appears once the flag becomes true. The bitmap is kept in a field so
 * onDestroy can recycle it. A one-time hint dialog follows the first display.
 */
package net.soltarel.childlock.act.becontrolled;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.soltarel.childlock.R;
import net.soltarel.childlock.TopBarUIActivity;
import net.soltarel.childlock.crypto.BindQrCode;
import net.soltarel.childlock.crypto.ServerConfig;
import net.soltarel.childlock.crypto.Tasks;
import net.soltarel.mydejavu.Analytics;

public class QRCodeActivity extends TopBarUIActivity {
	Bitmap qrBitmap;
	ImageView qrImageView;
	
	private void showFirstReceiverDialog() {
		SharedPreferences prefs = ServerConfig.getPreferences();
		// Defaults to true, so the hint shows on the first call. The flag is then written false,
		// which keeps the hint from showing again.
		boolean firstReceiver = prefs.getBoolean("isFirstReceiver", true);
		if (firstReceiver) {
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage(getResources().getString(R.string.receiver_dialog_msg))
					.setPositiveButton("知道啦", null)
					.create();
			dialog.show();
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isFirstReceiver", false);
			editor.commit();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled only if one is present and not yet recycled, and then the field
		// is dropped.
		if (qrBitmap != null) {
			if (!qrBitmap.isRecycled()) {
				qrBitmap.recycle();
				qrBitmap = null;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_qrcode);
		
		findViewById(R.id.topBarLeftBtn).setVisibility(View.GONE);
		findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
		setTopBarTitle("添加新设备");
		
		this.qrImageView = (ImageView)this.findViewById(R.id.qrCodeImg);
		
		SharedPreferences prefs = ServerConfig.getPreferences();
		if (prefs.getBoolean("is_receiver_enrolled", false)) {
			qrBitmap = BindQrCode.loadOrCreateBitmap();
			if (qrBitmap != null) {
				qrImageView.setImageBitmap(qrBitmap);
			}
			showFirstReceiverDialog();
		} else {
			// Not enrolled yet, so registration is started here. The QR code is loaded later, when
			// refresh finds the enrolled flag set.
			Tasks.register(this);
			Analytics.INSTANCE.trackEvent("receiver enroll");
		}
	}

	@Override
	public final void refresh(){
		super.refresh();

		SharedPreferences prefs = ServerConfig.getPreferences();
		if(prefs.getBoolean("is_receiver_enrolled", false)){
			qrBitmap = BindQrCode.loadOrCreateBitmap();
			if(qrBitmap != null){
				qrImageView.setImageBitmap(qrBitmap);
			}
			showFirstReceiverDialog();
		}
    }
}
