/*
 * Wraps an ORMLite SQLite helper around the child_lock.db file, which stores controlled devices,
 * their control records and their strategies. getHelper hands out one shared instance. Its
 * constructor fetches the device and record DAOs that every other method uses, and close sets them
 * to null, so nothing should be called on the helper after close. Records are matched by device id
 * plus a date string: saveRecord reuses the id of an existing row for that pair, and
 * querySingleRecordByDate deletes any extra rows for a pair. SQL errors are printed and swallowed,
 * so callers get null, an empty string or an empty list instead of an exception.
 */
package net.soltarel.childlock.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.soltarel.childlock.model.CtrlDevice;
import net.soltarel.childlock.model.CtrlRecord;
import net.soltarel.childlock.model.CtrlStrategy;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "child_lock.db";

    /**
     * Raising this number makes onUpgrade run on the next open, and onUpgrade drops and recreates
     * all three tables.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * Lazily created by getHelper; it is public, so code can also read it directly.
     */
    public static DataBaseHelper helper = null;

    private Dao<CtrlDevice, String> deviceDao = null;
    private Dao<CtrlRecord, Integer> recordDao = null;

    /**
     * The DAOs are looked up once here. If the lookup throws, the error is printed and both DAOs
     * stay null.
     */
    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        try {
            this.deviceDao = getDao(CtrlDevice.class);
            this.recordDao = getDao(CtrlRecord.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that two threads cannot each build a helper. Only the context from the first
     * call is used; later contexts are ignored.
     */
    public static synchronized DataBaseHelper getHelper(Context context) {
        if (helper == null) {
            helper = new DataBaseHelper(context);
        }

        return helper;
    }

    /**
     * Matches rows on both the device id and the exact date string. Returns null if the query
     * fails, otherwise a list that may be empty.
     */
    private List<CtrlRecord> queryRecords(String deviceId, String date) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(CtrlRecord.COL_DEVICEID, deviceId);
        map.put(CtrlRecord.COL_DATE, date);
        List<CtrlRecord> results = null;
        try {
            results = recordDao.queryForFieldValues(map);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return results;
    }

    @Override
    public void close() {
        super.close();

        deviceDao = null;
        recordDao = null;
    }

    public void deleteAllDevices() {
        try {
            // Removes every row of the device table in one raw statement, so the name here must
            // equal the tableName on CtrlDevice. Rows in the record and strategy tables are left
            // as they are.
            deviceDao.executeRawNoArgs("delete from cotrolled_device");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteDevice(String key) {
        try {
            // The key is the device's _id primary key; an unknown key deletes nothing.
            deviceDao.deleteById(key);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteDevice(CtrlDevice device) {
        try {
            deviceDao.delete(device);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteRecord(CtrlRecord record) {
        try {
            recordDao.delete(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<CtrlDevice> getAllDevices() {
        List<CtrlDevice> deviceList = new ArrayList<CtrlDevice>();
        try {
            // If the query throws, the empty list built above is returned, never null.
            deviceList = deviceDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return deviceList;
    }

    public CtrlDevice getDevice(String key) {
        CtrlDevice device = null;
        try {
            // Returns null when no device has this id or when the query fails.
            device = deviceDao.queryForId(key);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return device;
    }

    public Dao<CtrlDevice, String> getDeviceDao() {
        return deviceDao;
    }

    /**
     * Sorts this device's records by date, descending, and keeps the first one. Dates compare as
     * text, so '9' sorts after '10' unless the stored dates have a fixed width. Returns an empty
     * string when the device has no records or the query fails.
     */
    public String getNewestRecordDate(String deviceId) {
        List<CtrlRecord> oldList = null;
        try {
            QueryBuilder<CtrlRecord, Integer> queryBuilder = recordDao.queryBuilder();
            Where<CtrlRecord, Integer> where = null;

            where = queryBuilder.where();
            where.eq(CtrlRecord.COL_DEVICEID, deviceId);

            queryBuilder.orderBy(CtrlRecord.COL_DATE, false);

            queryBuilder.limit(1l);
            oldList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        String lastDateStr = "";
        if ((oldList != null) && (oldList.size() > 0)) {
            lastDateStr = oldList.get(0).getDate();
        }

        return lastDateStr;
    }

    public Dao<CtrlRecord, Integer> getRecordDao() {
        return recordDao;
    }

    /**
     * True only when at least one record exists for the device; a failed query counts as no data.
     */
    public boolean hasRecordData(String deviceId) {
        List<CtrlRecord> results = queryRecords(deviceId);
        return results != null && results.size() > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, CtrlDevice.class);
            TableUtils.createTable(connectionSource, CtrlStrategy.class);
            TableUtils.createTable(connectionSource, CtrlRecord.class);
        } catch (SQLException e) {
            Log.e(DataBaseHelper.class.getName(), "创建数据库失败", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, CtrlDevice.class, true);
            TableUtils.dropTable(connectionSource, CtrlStrategy.class, true);
            TableUtils.dropTable(connectionSource, CtrlRecord.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Log.e(DataBaseHelper.class.getName(), "更新数据库失败", e);
            e.printStackTrace();
        }
    }

    /**
     * Returns every record of one device in no set order, or null if the query fails.
     */
    public List<CtrlRecord> queryRecords(String deviceId) {
        List<CtrlRecord> results = null;
        try {
            results = recordDao.queryForEq(CtrlRecord.COL_DEVICEID, deviceId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * BETWEEN includes both ends and compares the date strings as text, so startDate and stopDate
     * must use the same format as the stored dates. With isAsc true the oldest date comes first;
     * returns null on failure.
     */
    public List<CtrlRecord> queryRecords(String deviceId, String startDate, String stopDate, boolean isAsc) {
        List<CtrlRecord> results = null;

        try {
            QueryBuilder<CtrlRecord, Integer> queryBuilder = recordDao.queryBuilder();
            Where<CtrlRecord, Integer> where = queryBuilder.where();
            where.eq(CtrlRecord.COL_DEVICEID, deviceId)
                    .and()
                    .between(CtrlRecord.COL_DATE, startDate, stopDate);
            queryBuilder.orderBy(CtrlRecord.COL_DATE, isAsc);
            results = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Returns an empty list, not null, when the query fails.
     */
    public List<CtrlRecord> queryRecordsAll() {
        List<CtrlRecord> results = new ArrayList<CtrlRecord>();
        try {
            results = recordDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Returns the one record for this device and date, or null if there is none.
     */
    public CtrlRecord querySingleRecordByDate(String deviceId, String date) {
        List<CtrlRecord> results = queryRecords(deviceId, date);
        CtrlRecord result = null;
        if ((results != null) && (results.size() > 0)) {
            // With several matches, for example three rows, the rows at index 2 and then 1 are
            // deleted from the database and row 0 is returned, leaving one row for the device and
            // date.
            if (results.size() != 1) {
                // remove duplicates, keep the first record
                for (int i = results.size() - 1; i > 0; i--)
                    deleteRecord(results.get(i));
                result = results.get(0);
            } else {
                result = results.get(0);
            }
        }

        return result;
    }

    /**
     * createOrUpdate inserts the device when no row has its _id and updates that row otherwise.
     */
    public void saveDevice(CtrlDevice device) {
        try {
            deviceDao.createOrUpdate(device);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one row per device and date: copying the existing row's generated _id into the record
     * makes createOrUpdate update that row rather than insert a second one. With no match, the
     * record is saved under whatever _id it already holds.
     */
    public void saveRecord(CtrlRecord record) {
        List<CtrlRecord> oldList = queryRecords(record.getDeviceId(), record.getDate());
        if ((oldList != null) && (oldList.size() > 0)) {
            record.set_id(oldList.get(0).get_id());
        }

        try {
            recordDao.createOrUpdate(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        queryRecords(record.getDeviceId(), record.getDate());
    }
}
