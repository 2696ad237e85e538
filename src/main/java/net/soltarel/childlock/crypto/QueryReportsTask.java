/*
 * Loads usage reports for one device over the range from ServerTasks.getDateRange and saves each
 * one as a CtrlRecord. It then gives every day in the range that still has no record a record with
 * time 0. queryRecords runs on the background thread and leaves rangeValid and response as state
 * that onPostExecute reads afterwards. On success TableActivity is told to update; on failure a
 * toast appears only when the range itself was valid.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.act.controller.TableActivity;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class QueryReportsTask extends AsyncTask {

	private final String deviceId;
	private final Activity activity;
	private final ProgressDialog progressDialog;
	/**
	 * This becomes false only when end is not after start, so a reversed or zero-length range
	 * fails without a toast.
	 */
	boolean rangeValid = true;
	/**
	 * Written by queryRecords on the background thread; it stays null when the call returns before
	 * the request.
	 */
	ServerResponse response;

	QueryReportsTask(String deviceId, Activity activity,
			ProgressDialog progressDialog) {
		this.deviceId = deviceId;
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	/**
	 * Returns true only when the server answered with status 1 and a JSON body. A range with fewer
	 * than two entries, a null endpoint or a non-positive span returns false before any request is
	 * sent.
	 */
	private Boolean queryRecords() {

		Boolean succeed = false;

		Calendar[] dateRange = ServerTasks.getDateRange(deviceId);
		if (dateRange == null || dateRange.length < 2) {
			return false;
		}
		Calendar start = dateRange[0];
		Calendar end = dateRange[1];

		if (start == null || end == null)
			return false;
		// Equal instants also count as invalid; for example, start and end both at the same
		// midnight set rangeValid to false.
		if (!end.after(start)) {
			rangeValid = false;
			return false;
		}

		// The same df formats the request dates and the per-day keys below, so saved and queried
		// dates share one format.
		SimpleDateFormat df = AppUtils.getDateFormat(Constants.dateOnlyMode);

		response = HttpUtil.getReport(deviceId, df.format(start.getTime()),
				df.format(end.getTime()));

		if (response != null) {

			if (response.getStatus() == 1) {
				JSONObject json = response.getJson();
				if (json == null) {
					return false;
				}

				DataBaseHelper dbHelper = DataBaseHelper.getHelper(activity);
				try {
					JSONArray reportArray = json.getJSONArray("reports");

					if (reportArray == null) {
						return false;
					}

					for (int i = 0; i < reportArray.length(); i++) {
						JSONObject report = reportArray.getJSONObject(i);
						CtrlRecord record = new CtrlRecord(deviceId,
								report.getString("date"), report.getInt("time"));
						dbHelper.saveRecord(record);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// fill days without a report with an empty record
				while (end.after(start)) {
					String dateStr = df.format(start.getTime());
					CtrlRecord record = dbHelper.querySingleRecordByDate(
							deviceId, dateStr);
					if (record == null) {
						record = new CtrlRecord(deviceId, dateStr, 0);
						dbHelper.saveRecord(record);
					}
					start.add(Calendar.DAY_OF_YEAR, 1);
				}

				succeed = true;
			}
		}

		return succeed;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return queryRecords();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean) result;
		super.onPostExecute(success);

		if (progressDialog != null && !activity.isFinishing()) {
			progressDialog.dismiss();
		}

		// result is always a non-null Boolean, because every path in queryRecords returns false or
		// succeed.
		if (success) {
			MyApplication.sendActivityUpdate(TableActivity.class);
		} else {
			if (activity != null) {
				if (rangeValid) {
					AppUtils.showToast("查询失败");
				}
			}
		}
	}
}
