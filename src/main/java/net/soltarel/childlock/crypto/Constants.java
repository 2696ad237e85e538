package net.soltarel.childlock.crypto;

public final class Constants {
	// The mode for which AppUtils.getDateFormat gives days without time.
	public static final int dateOnlyMode = 0;
	// How many days back records are asked for when none are stored.
	public static final int firstQueryDays = 7;
	// The hour up to which today's report is not asked yet.
	public static final int reportWaitHour = 7;
	// The days the usage chart shows.
	public static final int chartDays = 7;
	public static final String appName = "childlock";
	public static final String apkFileName = "childlock.apk";
}
