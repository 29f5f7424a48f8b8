/*
 * Response object listing a camera's settings as SettingItem entries, each carrying either a
 * boolean or a display string plus code according to its ParamType. addSetting appends in call
 * order and does not check for duplicates.
 */
package com.qihoo.dr.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class CameraSetting extends ResponseBase {
	
	  public static enum ParamType{
		SettingType_bool,
		 SettingType_String
	}

	public final class SettingItem  {
		
		public String name;
		
		public ParamType paramType;
		
		public boolean  boolValue;
		public String  valueDisplay;
		public String valueCode;
	}
	@SerializedName(value="errorCode")
	public String errorCode;
	@SerializedName(value="errorMessage")
	private String errorMessage;
	public List<SettingItem> settings  = new ArrayList<SettingItem>();
	
	public final void addSetting(SettingItem item){
		settings.add(item);
	}

}
