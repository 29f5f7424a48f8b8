/*
 * Builds the ordered list of media categories to show for the connected camera and maps each
 * category to a localized label. getOnlineMediaTypes reads the camera from the SDK's camera
 * service and adds categories from its feature flags. If that list is empty it falls back to the
 * per-model table in getVideoFragmentTypeOldProtocol, then appends photo. With no camera it yields
 * front emergency and front normal video only.
 */
package com.qihoo.dr.camera;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.dr.connector.base.R;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.utils.FirmwareVersionUtil;

import java.util.ArrayList;
import java.util.List;

public class OnlineMediaFactory {

    /**
     * Categories appear in lists in the order getOnlineMediaTypes adds them, not in declaration
     * order, and the front_rear_tab values are never produced here.
     */
    public enum OnlineMediaType {
        front_normal_video, front_emergency_video, front_bt_video,
        rear_normal_video, rear_emergency_video,
        front_timelapse_video, rear_timelapse_video,
        front_rear_tab_normal_video, front_rear_tab_emergency_video,
        peccancy_video, guard_video,
        photo
    }

    /**
     * Returns a label for each constant, and the two front_rear_tab values reuse the loop and
     * emergency labels of their front counterparts. A null type makes the switch throw
     * NullPointerException.
     */
    public static String getMediaName(Context context, OnlineMediaType type) {
        switch (type) {
            case front_normal_video:
                return context.getString(R.string.loop_movie);
            case front_emergency_video:
                return context.getString(R.string.emergency_movie);
            case front_bt_video:
                return context.getString(R.string.bt_movie);
            case rear_normal_video:
                return context.getString(R.string.rear_movie);
            case rear_emergency_video:
                return context.getString(R.string.hurg_movie);
            case front_rear_tab_normal_video:
                return context.getString(R.string.loop_movie);
            case front_rear_tab_emergency_video:
                return context.getString(R.string.emergency_movie);
            case front_timelapse_video:
                return context.getString(R.string.timelapse_movie);
            case rear_timelapse_video:
                return context.getString(R.string.timelapse_movie_rear);
            case photo:
                return context.getString(R.string.bluetooth_photo_title);
            case peccancy_video:
                return context.getString(R.string.illegal_video);
            case guard_video:
                return context.getString(R.string.guard_video);
            default:
                return null;
        }
    }

    /**
     * Labels the types in order, so index i of the result names index i of getOnlineMediaTypes().
     */
    public static List<String> getOnlineMediaTypes(Context context) {
        List<OnlineMediaType> mediaTypes = getOnlineMediaTypes();
        List<String> names = new ArrayList<>();
        for (OnlineMediaType type : mediaTypes) {
            names.add(getMediaName(context, type));
        }
        return names;
    }

    /**
     * Order is front emergency, front normal, the optional rear pair, front_bt, timelapse,
     * peccancy, guard, then photo. Example: a camera with rear video on and timelapse support, and
     * no other flags, yields front emergency, front normal, rear emergency, rear normal, front
     * timelapse and rear timelapse.
     */
    public static List<OnlineMediaType> getOnlineMediaTypes() {
        List<OnlineMediaType> types = new ArrayList<>();
        Camera camera = null;
        // The service is fetched twice. If it is null, the camera stays null and the default pair
        // is returned.
        if (DrSdk.getCameraService() != null) {
            camera = DrSdk.getCameraService().camera;
        }
        if (camera != null) {
            List<OnlineMediaType> videoFragmentType;
            if (camera == null) {
                videoFragmentType = null;
            } else {
                videoFragmentType = new ArrayList<>();
                videoFragmentType.add(OnlineMediaType.front_emergency_video);
                videoFragmentType.add(OnlineMediaType.front_normal_video);
                // Rear video adds both rear categories, emergency first, matching the front order.
                if (camera.isRearVideoOn()) {
                    videoFragmentType.add(OnlineMediaType.rear_emergency_video);
                    videoFragmentType.add(OnlineMediaType.rear_normal_video);
                }
                if (camera.isCaptureVideoOn()) {
                    videoFragmentType.add(OnlineMediaType.front_bt_video);
                }
                // Rear timelapse requires both timelapse support and rear video.
                if (camera.isSupportTimelapse()) {
                    videoFragmentType.add(OnlineMediaType.front_timelapse_video);
                    if (camera.isRearVideoOn()) {
                        videoFragmentType.add(OnlineMediaType.rear_timelapse_video);
                    }
                }
                if (camera.isPeccancyVideoOn()) {
                    videoFragmentType.add(OnlineMediaType.peccancy_video);
                }
                if (camera.isGuardVideoOn()) {
                    videoFragmentType.add(OnlineMediaType.guard_video);
                }
            }
            if (videoFragmentType == null || videoFragmentType.isEmpty()) {
                videoFragmentType = getVideoFragmentTypeOldProtocol(camera);
            }
            if (videoFragmentType != null && videoFragmentType.size() > 0) {
                types.addAll(videoFragmentType);
            }
            List<OnlineMediaType> photoFragmentType = new ArrayList<>();
            // Photo is offered when capture photo is on, or otherwise when the bluetooth status
            // equals "on" in any letter case. Either way it is added once, at the end.
            if (camera.isCapturePhotoOn()) {
                photoFragmentType.add(OnlineMediaType.photo);
            } else if (!TextUtils.isEmpty(camera.getBluetoothStatus()) && camera.getBluetoothStatus().equalsIgnoreCase("on")) {
                photoFragmentType.add(OnlineMediaType.photo);
            }
            if (photoFragmentType.size() > 0) {
                types.addAll(photoFragmentType);
            }
        }
        // Reached only when no camera is available, since a present camera always contributes the
        // front pair.
        if (types.isEmpty()) {
            types.add(OnlineMediaType.front_emergency_video);
            types.add(OnlineMediaType.front_normal_video);
        }
        return types;
    }

    /**
     * Chooses categories by model name, read from the service's current camera, while bluetooth
     * status and firmware come from mCamera. getOnlineMediaTypes passes the service's camera, so
     * both normally describe one device. Each branch returns front emergency and front normal
     * first.
     */
    public static List<OnlineMediaType> getVideoFragmentTypeOldProtocol(Camera mCamera) {
        List<OnlineMediaType> videoFragmentTypeOldProtocol = new ArrayList<>();
        // J501, J511 and J511C qualify only with bluetooth status "on". With it off, they fall
        // through to the later checks and end with the default pair.
        if (((DrSdk.getCameraService().camera.getMode().equals("J501") ||
                DrSdk.getCameraService().camera.getMode().equals("J511") ||
                DrSdk.getCameraService().camera.getMode().equals("J511C")))
                && !TextUtils.isEmpty(mCamera.getBluetoothStatus()) && mCamera.getBluetoothStatus().equalsIgnoreCase("on")) {
            // A J511 whose firmware fails the check against 1.2.11 gets no front_bt_video. J501,
            // J511C and J511 units that pass the check get all three categories.
            if (DrSdk.getCameraService().camera.getMode().equals("J511") &&
                    !FirmwareVersionUtil.isVersionNotOlder("1.2.11", mCamera.getFwVersion())) {
                videoFragmentTypeOldProtocol.add(OnlineMediaType.front_emergency_video);
                videoFragmentTypeOldProtocol.add(OnlineMediaType.front_normal_video);
                return videoFragmentTypeOldProtocol;
            }
            videoFragmentTypeOldProtocol.add(OnlineMediaType.front_emergency_video);
            videoFragmentTypeOldProtocol.add(OnlineMediaType.front_normal_video);
            videoFragmentTypeOldProtocol.add(OnlineMediaType.front_bt_video);
            return videoFragmentTypeOldProtocol;
        }
        // A J521 failing the check against 1.1.2 matches neither inner branch and falls through to
        // the default pair. A J521P always gets three categories.
        if (((DrSdk.getCameraService().camera.getMode().equals("J521")) ||
                (DrSdk.getCameraService().camera.getMode().equals("J521P")))) {
            if (DrSdk.getCameraService().camera.getMode().equals("J521") && FirmwareVersionUtil.isVersionNotOlder("1.1.2", mCamera.getFwVersion())) {
                videoFragmentTypeOldProtocol.add(OnlineMediaType.front_emergency_video);
                videoFragmentTypeOldProtocol.add(OnlineMediaType.front_normal_video);
                videoFragmentTypeOldProtocol.add(OnlineMediaType.front_bt_video);
                return videoFragmentTypeOldProtocol;
            }
            if (DrSdk.getCameraService().camera.getMode().equals("J521P")) {
                videoFragmentTypeOldProtocol.add(OnlineMediaType.front_emergency_video);
                videoFragmentTypeOldProtocol.add(OnlineMediaType.front_normal_video);
                videoFragmentTypeOldProtocol.add(OnlineMediaType.front_bt_video);
                return videoFragmentTypeOldProtocol;
            }
        }
        // These three models get front and rear emergency and normal categories, with no
        // front_bt_video.
        if ((DrSdk.getCameraService().camera.getMode().equals("J631") ||
                DrSdk.getCameraService().camera.getMode().equals("J632") ||
                DrSdk.getCameraService().camera.getMode().equals("J633"))) {
            videoFragmentTypeOldProtocol.add(OnlineMediaType.front_emergency_video);
            videoFragmentTypeOldProtocol.add(OnlineMediaType.front_normal_video);
            videoFragmentTypeOldProtocol.add(OnlineMediaType.rear_emergency_video);
            videoFragmentTypeOldProtocol.add(OnlineMediaType.rear_normal_video);
            return videoFragmentTypeOldProtocol;
        }
        // Any other model, including an unrecognised mode string, gets the default pair.
        videoFragmentTypeOldProtocol.add(OnlineMediaType.front_emergency_video);
        videoFragmentTypeOldProtocol.add(OnlineMediaType.front_normal_video);
        return videoFragmentTypeOldProtocol;
    }
}
