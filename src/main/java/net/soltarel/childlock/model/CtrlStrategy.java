/*
 * Maps a strategy row linked to its owning device; CtrlDevice.strategys collects these rows.
 */
package net.soltarel.childlock.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * <P>描述：控制策略 <br>
 *
 */
@DatabaseTable(tableName = "cotrolled_strategy")
public class CtrlStrategy {

	/**
	 * The database assigns this on insert.
	 */
	@DatabaseField(generatedId = true)
	public int _id;
	
	/**
	 * 所属设备
	 */
	@DatabaseField(foreign=true, foreignAutoCreate = true, foreignAutoRefresh = true)  
	private CtrlDevice device;
}
