/*
 * Describes which settings a camera supports, as a list of Item entries keyed by name, with the
 * CAMERA_SETTING_* strings naming individual features. Items enter through addItem or setItems,
 * both of which append to the one internal list. They are read back as that live list, as an
 * array, or one at a time with findItemByName.
 */
package com.qihoo.dr.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CameraSettingSupport extends ResponseBase {

    /**
     * findItemByName compares names case-sensitively, so a key such as "Sound" or "SIM_status"
     * matches only an item whose name has exactly that spelling and case.
     */
    public static final String CAMERA_SETTING_EDOG = "EDOG";
    public static final String CAMERA_SETTING_G_SENSOR = "G_SENSOR";
    public static final String CAMERA_SETTING_MOTION_DETECTOR = "PARKING_MONITOR";
    public static final String CAMERA_SETTING_VIDEO_BUILT_SPEED = "video_built_speed";
    public static final String CAMERA_SETTING_SOUND = "Sound";
    public static final String CAMERA_SETTING_LCD_TIMEOUT = "LCD_TIMEOUT";
    public static final String CAMERA_SETTING_RECORD_DURATION = "DURATION";
    public static final String CAMERA_SETTING_VOICE_RECORDING = "VOICE_RECORDING";
    public static final String CAMERA_SETTING_SIM_STATUS = "SIM_status";
    public static final String CAMERA_SETTING_DISPLAY_CHAGNE_PASSWORD =
            "DISPLAY_CHAGNE_PASSWORD";
    public static final String CAMERA_SETTING_BANMA = "banma_station_option";
    public static final String CAMERA_SETTING_TIMELAPSE = "timelapse";
    public static final String CAMERA_SETTING_DRIVING_AID = "driving_aid";
    public static final String CAMERA_SETTING_AMAP_EDOG = "amap_edog";
    public static final String CAMERA_SETTING_HAND_GESTURE = "HAND_GESTURE";
    public static final String CAMERA_SETTING_ADAS_LDW = "ADAS_LDW";
    public static final String CAMERA_SETTING_ADAS_FCW = "ADAS_FCW";
    public static final String CAMERA_SETTING_FATIGUE_DRVIE = "fatigue_drive";
    public static final String CAMERA_SETTING_AIAPEECH = "aispeech";
    public static final String CAMERA_SETTING_DRIVE_BEHAVIOR = "drive_behavior";
    public static final String CAMERA_SETTING_TIME_SYNC = "time_sync";
    public static final String CAMERA_SETTING_AUTO_RECORDING = "AUTO_RECORDING";
    public static final String CAMERA_SETTING_BT_REMOTE= "BT_REMOTE";
    public static final String CAMERA_SETTING_RESOLUTION= "RESOLUTION";


    public static final String CAMERA_SETTING_DISTORTION_CORRECTION = "DISTORTION_CORRECTION";

	@SerializedName(value="errorCode")
    private String errorCode;
    @SerializedName(value="errorMessage")
    private String errorMessage;
	/**
	 * Starts empty and is only appended to, never replaced, so getmItems hands out this same list
	 * and changes made through it show up here.
	 */
	private List<Item> mItems = new ArrayList<Item>();


	public static enum ParamType {
		SettingType_bool,
		SettingType_String
	}

	/**
	 * Non-static inner class, so each Item can only be created with an enclosing
	 * CameraSettingSupport instance.
	 */
	public class Item {

		public String name;
		public ParamType paramType;
		public Map<String,String> supportParam;
		public boolean value_b; //for bool
		public String value_code;//for String or integer

		public String value_display;

		@Override
		public String toString() {
			// Builds the map text by hand: each entry adds " key k  = value v ", so a map {A=1}
			// prints as "{ key A  = value 1 }" and a null map prints as "{}".
			String supportJson = "{";
			if (supportParam != null){
				for (Map.Entry<String, String> entry : supportParam.entrySet()) {
					String format = " key %s  = value %s ";
					supportJson += String.format(format,entry.getKey(),entry.getValue());
				}
			}
			supportJson += "}";
			return "Item{" +
					"name='" + name + '\'' +
					", paramType=" + paramType +
					", supportParam=" + supportJson +
					", value_b=" + value_b +
					", value_code='" + value_code + '\'' +
					", value_display='" + value_display + '\'' +
					'}';
		}
	}


	public List<Item> getmItems() {
		return mItems;
	}

	public void addItem(Item itm){
		mItems.add(itm);
	}

    /**
     * Copies the references into a new array sized to the list, so reordering the array leaves the
     * list alone, but the Item objects themselves are shared.
     */
    public CameraSettingSupport.Item[] getItems() {
        CameraSettingSupport.Item[] items = new CameraSettingSupport.Item[mItems.size()];
        return mItems.toArray(items);
    }

    /**
     * Appends rather than replaces: calling it twice with the same list doubles the entries, and a
     * null argument throws from addAll.
     */
    public void setItems(List<Item> mItems) {
        this.mItems.addAll(mItems);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the first item whose name equals the argument exactly. A null or empty argument,
     * null entries and entries with empty names are skipped, and no match gives null.
     */
    public Item findItemByName(String name){
        if(TextUtils.isEmpty(name)){
            return null;
        }
        for (Item itm : getmItems()){
            if (itm != null && !TextUtils.isEmpty(itm.name)){
                if (itm.name.equals(name)){
                    return itm;
                }
            }
        }
        return null;
    }

}
