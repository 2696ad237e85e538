/*
 * Maps one controlled device to a row of the cotrolled_device table, keyed by a string _id that
 * the caller supplies. It holds the device type, lock status, countdown to lock, a location
 * snapshot, the connection status, the bind code and flags for pending commands, along with public
 * constants for each kind of code. The name is kept Base64-encoded: setName encodes it and getName
 * decodes it, so the field and its column hold the encoded form. The device's strategies can be
 * reached through a lazily loaded foreign collection.
 */
package net.soltarel.childlock.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import net.soltarel.childlock.crypto.AppUtils;

/**
 * <P>描述：控制设备对象 <br>
 *
 */
@DatabaseTable(tableName = "cotrolled_device")
public class CtrlDevice {

    /**
     * The six status codes are distinct values from -22 to 2. Only the last four are final; these
     * two can be reassigned at run time.
     */
    public static int STATUS_BLANK = -22;
    /**
     * 设备还没绑定上的时，未设定下的状态值
     */
    public static int STATUS_NO_BUND = -21;
    /**
     * 被锁定的状态值
     */
    public static final int STATUS_CTRL_LOCKED = -1;
    /**
     * 解锁状态值，也是默认值
     */
    public static final int STATUS_CTRL_FREE = 0;
    /**
     * 即将被锁定状态值
     */
    public static final int STATUS_CTRL_TOBE_LOCKED = 1;
    /**
     * 即将被解锁状态值
     */
    public static final int STATUS_CTRL_TOBE_FREE = 2;

    /**
     * None of these constants is final. The type codes are not in declaration order: an Android
     * phone is 3 and an Android pad is 4, the two values isAndroid checks.
     */
    public static int CONNECT_STATUS_NORMAL = 1;
    public static int CONNECT_STATUS_ABNORMAL = 0;
    public static int CONNECT_STATUS_NO_CERTIFICATE = -1;
    public static int TYPE_IOS_PAD = 0;
    public static int TYPE_IOS_PHONE = 1;
    public static int TYPE_IOS_POD = 2;
    public static int TYPE_ANDROID_PAD = 4;
    public static int TYPE_ANDROID_PHONE = 3;
    /**
     * The default countdown given to toLockInterval on a new device, before any status change
     * zeroes it.
     */
    public static int DEFALUT_INTERVAL = 99999;
    public static int CTRL_MODE_TIMELY = 1;
    public static int CTRL_MODE_POINT = 2;

    /**
     * 设备标识
     */
    @DatabaseField(id = true)
    private String _id;

    /**
     * 设备名称
     */
    @DatabaseField
    private String name;

    /**
     * 设备类型
     */
    @DatabaseField
    private int type = TYPE_IOS_PAD;

    /**
     * 设备控制状态
     */
    @DatabaseField
    private int controlStatus = STATUS_CTRL_FREE;

    /**
     * 距离将要被锁的时间间隔
     */
    @DatabaseField
    private int toLockInterval = DEFALUT_INTERVAL;

    /**
     * 头像索引
     */
    @DatabaseField
    private int avatarIndex = 0;

    /**
     * 设置的纬度
     */
    @DatabaseField
    private double locLatitude;

    /**
     * 设置的经度
     */
    @DatabaseField
    private double locLongitude;

    /**
     * 设置时的文本信息
     */
    @DatabaseField
    private String locText;

    /**
     * 设置时的日期时间
     */
    @DatabaseField
    private String locDate;

    /**
     * 连接状态
     */
    @DatabaseField
    private int connectStatus = CONNECT_STATUS_NORMAL;
    /**
     * 设备的强制密码
     */
    @DatabaseField
    private String forcePwd = "";

    /**
     * Holds CTRL_MODE_TIMELY or CTRL_MODE_POINT; new devices start in point mode.
     */
    @DatabaseField
    private int controlMode = CTRL_MODE_POINT;

    /**
     * Stored as text. getToFreeTime turns a null read from the database into an empty string.
     */
    @DatabaseField
    private String toFreeTime = "";

    /**
     * 绑定码
     */
    @DatabaseField
    private String bindCode = "";

    /**
     * 是否在等待命令执行结果
     */
    @DatabaseField
    private boolean isWaitingResult = false;

    /**
     * 命令是否延迟执行
     */
    @DatabaseField
    private boolean isCommandDelay = false;

    /**
     * ORMLite fills this from the strategy rows whose device column points to this device. With
     * eager=false, the rows load from the database when the collection is iterated, not when the
     * device is read.
     */
    @ForeignCollectionField(eager = false)
    public ForeignCollection<CtrlStrategy> strategys;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows.
     */
    public CtrlDevice() {

    }

    public CtrlDevice(String devId, String devName) {
        this.set_id(devId);
        this.setName(devName);
    }

    /**
     * Going through setControlStatus always sets toLockInterval to 0 here. The status starts as
     * STATUS_CTRL_FREE, so the setter's test is true for every ctrlStatus.
     */
    public CtrlDevice(String devId, String devName, int ctrlStatus) {
        this.set_id(devId);
        this.setName(devName);
        this.setControlStatus(ctrlStatus);
    }

    public int getAvatarIndex() {
        return avatarIndex;
    }

    /**
     * A null read from the database becomes an empty string, so callers never get null.
     */
    public String getBindCode() {
        if (bindCode == null)
            bindCode = "";
        return bindCode;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public int getControlMode() {
        return controlMode;
    }

    public int getControlStatus() {
        return controlStatus;
    }

    public String getForcePwd() {
        return forcePwd;
    }

    public String getLocDate() {
        return locDate;
    }

    public double getLocLatitude() {
        return locLatitude;
    }

    public double getLocLongitude() {
        return locLongitude;
    }

    public String getLocText() {
        return locText;
    }

    /**
     * Turns a null name into an empty string, then returns the decoded Base64 form.
     */
    public String getName() {
        if (name == null)
            name = "";
        return AppUtils.base64DecodeUtf8(name);
    }

    public String getToFreeTime() {
        if (toFreeTime == null)
            toFreeTime = "";
        return toFreeTime;
    }

    public int getToLockInterval() {
        return toLockInterval;
    }

    public int getType() {
        return type;
    }

    public String get_id() {
        return _id;
    }

    /**
     * True only for type codes 3 and 4.
     */
    public boolean isAndroid() {
        return (type == TYPE_ANDROID_PHONE)|| (type == TYPE_ANDROID_PAD);
    }

    public boolean isCommandDelay() {
        return isCommandDelay;
    }

    public boolean isWaitingResult() {
        return isWaitingResult;
    }

    public void setAvatarIndex(int avatarIndex) {
        this.avatarIndex = avatarIndex;
    }

    public void setBindCode(String code) {
        bindCode = code;
    }

    public void setCommandDelay(boolean isCommandDelay) {
        this.isCommandDelay = isCommandDelay;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public void setControlMode(int controlMode) {
        this.controlMode = controlMode;
    }

    /**
     * The countdown is zeroed on any change of status, and also when the status is set to anything
     * other than STATUS_CTRL_TOBE_LOCKED. It survives only when TOBE_LOCKED is set while the
     * device is already TOBE_LOCKED. For example, with status 1 and an interval of 30,
     * setControlStatus(1) keeps the 30; with status 0, setControlStatus(1) resets the interval to
     * 0.
     */
    public void setControlStatus(int controlStatus) {
        if ((this.controlStatus != controlStatus) || (controlStatus != STATUS_CTRL_TOBE_LOCKED))
            setToLockInterval(0);
        this.controlStatus = controlStatus;
    }

    public void setForcePwd(String forcePwd) {
        this.forcePwd = forcePwd;
    }

    public void setLocDate(String locDate) {
        this.locDate = locDate;
    }

    public void setLocLatitude(double locLatitude) {
        this.locLatitude = locLatitude;
    }

    public void setLocLongitude(double locLongitude) {
        this.locLongitude = locLongitude;
    }

    public void setLocText(String locText) {
        this.locText = locText;
    }

    public void setName(String name) {
        // The value is encoded before it is stored, so getName must decode it.
        this.name = AppUtils.base64Encode(name);
    }

    public void setToFreeTime(String time) {
        toFreeTime = time;
    }

    public void setToLockInterval(int toLockInterval) {
        this.toLockInterval = toLockInterval;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWaitingResult(boolean isWaitingResult) {
        this.isWaitingResult = isWaitingResult;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Calls getName, so the text shows the decoded name.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("id=").append(this.get_id()).append(", name=")
                .append(this.getName()).append(", ctrlStatus=")
                .append(this.getControlStatus())
                .append(", connectStatus=").append(this.connectStatus)
                .append(", ctrlMode=").append(this.getControlMode());
        return sb.toString();
    }
}
