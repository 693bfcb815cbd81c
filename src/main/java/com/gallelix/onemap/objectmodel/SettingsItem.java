package com.gallelix.onemap.objectmodel;

/**
 * A settings row: type "cb" (check box on the preference named by param) or "btn". The strings
 * are kept as given, since callers compare them with ==.
 */
public class SettingsItem {
	private String settingName;
	private String settingDesc;
	private String settingType;
	private String settingGroup;
	private String settingParam;
	private String settingDefault;

	public SettingsItem(String name, String desc, String type, String group, String param) {
		settingName = name;
		settingDesc = desc;
		settingType = type;
		settingGroup = group;
		settingParam = param;
	}

	public SettingsItem(String name, String desc, String type, String group, String param, String defaultValue) {
		this(name, desc, type, group, param);
		settingDefault = defaultValue;
	}

	public String getSettingName() {
		return settingName;
	}

	public String getSettingDesc() {
		return settingDesc;
	}

	public String getSettingType() {
		return settingType;
	}

	public String getSettingGroup() {
		return settingGroup;
	}

	public String getSettingParam() {
		return settingParam;
	}

	public String getSettingDefault() {
		return settingDefault;
	}
}
