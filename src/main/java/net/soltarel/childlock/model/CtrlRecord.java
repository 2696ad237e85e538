/*
 * Maps one row of the control_record table: a device id, a date string and a free-time count,
 * under a numeric id that the database generates. The COL_ constants are the column names
 * DataBaseHelper passes to its queries, so each must equal the name of the field it refers to.
 */
package net.soltarel.childlock.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * <P>描述：控制记录对象 <br>
 *
 */
@DatabaseTable(tableName = "control_record")
public class CtrlRecord {
	
	public static String COL_ID = "_id";
	public static String COL_DEVICEID = "deviceId";
	public static String COL_DATE = "date";
	public static String COL_FREETIME = "freeTime";

	/**
	 * The database generates this on insert. DataBaseHelper.saveRecord copies an existing row's id
	 * here so that the row is overwritten.
	 */
	@DatabaseField(generatedId=true)
	private long _id;
	
	@DatabaseField
	private String deviceId;
	
	/**
	 * 时间
	 */
	@DatabaseField
	private String date;
	
	/**
	 * 解锁时间
	 */
	@DatabaseField
	private int freeTime;
	
	public CtrlRecord() {
	}
	
	public CtrlRecord(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public CtrlRecord(String devId, String date, int freeTime) {
		this.deviceId = devId;
		this.date = date;
		this.freeTime = freeTime;
	}

	public String getDate() {
		return date;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getFreeTime() {
		return freeTime;
	}

	public long get_id() {
		return _id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDeviceId(String devId) {
		this.deviceId = devId;
	}

	public void setFreeTime(int freeTime) {
		this.freeTime = freeTime;
	}

	public void set_id(long _id) {
		this._id = _id;
	}
}
