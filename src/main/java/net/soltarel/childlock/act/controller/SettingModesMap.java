/*
 * Maps the mode item key to the title its settings row displays.
 */
package net.soltarel.childlock.act.controller;

import java.util.HashMap;

final class SettingModesMap extends HashMap<String, String> {
	
	SettingModesMap() {
		put(SettingActivity.TAG_SET_MODE, "选择模式");
	}
	
}
