/*
 * Runs once for each message from MinuteTicker, on the thread whose Looper the handler was created
 * with.
 */
package net.soltarel.childlock.crypto;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;

// Counts down devices waiting to be locked and locks them when the countdown ends.
final class LockCheckHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		DataBaseHelper dbHelper = DataBaseHelper.getHelper(MyApplication.getInstance());
		List<CtrlDevice> devices = dbHelper.getAllDevices();
		for(CtrlDevice device : devices) {
			if (device.getControlStatus() == CtrlDevice.STATUS_CTRL_TOBE_LOCKED) {
				// Example: an interval of 3 becomes 2, then 1, and the third tick locks the
				// device. The status refresh gets a null activity, so no progress dialog is shown.
				if (device.getToLockInterval() <= 1) {
					device.setControlStatus(CtrlDevice.STATUS_CTRL_LOCKED);
					ServerTasks.fetchDeviceStatusById(null, device.get_id());
				}
				else {
					device.setToLockInterval(device.getToLockInterval() - 1);
				}
				dbHelper.saveDevice(device);
			}
		}
		// Listeners are told to refresh on every tick, even when no device changed.
		MyApplication.sendUpdate();
    }
}
