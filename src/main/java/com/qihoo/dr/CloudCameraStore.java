/*
 * Persists the list of cloud cameras as one JSON array string in a private SharedPreferences file
 * and reads it back as CameraAP entries. saveCameras reads the stored array, replaces the matching
 * entry with the new camera and writes the whole array back. loadCameras keeps only entries whose
 * name maps to a camera access point SSID. Passwords are encrypted through CryptoUtil when
 * written, and parsePassword decrypts them on read, also accepting a plain Password field.
 */
package com.qihoo.dr;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.utils.CryptoUtil;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.PrefsJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudCameraStore {
    Context context;

    public CloudCameraStore(Context context) {
        this.context = context;
    }

    /**
     * Every preference file name used here passes through this, so the file read and written is
     * DR_SMARTPHNOE_.
     */
    private static String withPrefix(String str) {
        return "DR_" + str;
    }

    /**
     * Inner, non-static class, so toJson can use the store's context for encryption. Each instance
     * is one saved camera record.
     */
    final class CloudCameraItem {
        public String cameraId;
        public String cameraName;
        public String password;

        /**
         * CameraID and CameraName are required, and getString throws JSONException when either is
         * missing. The password is optional and comes back decrypted.
         */
        public CloudCameraItem(JSONObject cameraObj) throws JSONException {
            cameraId = cameraObj.getString("CameraID");
            cameraName = cameraObj.getString("CameraName");
            password = parsePassword(cameraObj);
        }

        public CloudCameraItem(String cameraId, String cameraName, String password) {
            this.cameraId = cameraId;
            this.cameraName = cameraName;
            this.password = password;
        }

        public final JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("CameraID", cameraId);
            json.put("CameraName", cameraName);
            // A null or empty password is stored as an empty string rather than encrypted.
            // parsePassword reads it back as empty through its Password fallback.
            if (password == null || password.isEmpty()) {
                json.put("CameraPassword", "");
            } else {
                String encryptedPwd = CryptoUtil.encryptHex(password, context);
                json.put("CameraPassword", encryptedPwd);
            }
            return json;
        }

    }

    /**
     * 保存云摄像头列表
     */

    public final boolean saveCameras(String cameraId, String cameraName, String password) {

        try {
            // cameraId must not be null: startsWith would throw NullPointerException, and only
            // JSONException is caught here. A leading fixed prefix is stripped, so the prefix
            // followed by ABC becomes ABC for matching.
            String strippedId = cameraId;
            if (cameraId.startsWith("360CAR-")) {
                strippedId = cameraId.substring("360CAR-".length());
            }

            // load camera list
            JSONArray jsonCameras = PrefsJsonUtil.readJsonArray(context, withPrefix("SMARTPHNOE_"), "CLOUDCAMERA");
            // Keyed by camera name, so stored records with the same name collapse to the later
            // one, and the map iterates in name order.
            TreeMap<String, CloudCameraItem> cameraList = new TreeMap<>();

            // load objects from jsonArray
            for (int i = 0; i < jsonCameras.length(); ++i) {
                try {
                    // A record that fails to parse is logged and left out, so it disappears from
                    // the file on the next write.
                    CloudCameraItem camera = new CloudCameraItem(jsonCameras.getJSONObject(i));
                    cameraList.put(camera.cameraName, camera);
                } catch (JSONException ex) {
                    DRLog.e("Misc", "CloudCameraItem", ex);
                }
            }

            // remove old duplicate
            cameraList.remove(strippedId);

            // write json array data
            JSONArray newJsonCameras = new JSONArray();
            try {
                // The new camera is written first, followed by the remaining records in name
                // order. If building its JSON fails, the failure is only logged and true is still
                // returned.
                CloudCameraItem newCloudCamera = new CloudCameraItem(cameraId, cameraName, password);
                newJsonCameras.put(newCloudCamera.toJson());
            } catch (JSONException ex) {
                DRLog.e("Misc", "CloudCameraItem.toJson", ex);
            }
            // Existing passwords were decrypted on load and are encrypted again here, so a record
            // read through the plain Password field is stored encrypted afterwards.
            for (CloudCameraItem camera : cameraList.values()) {
                try {
                    newJsonCameras.put(camera.toJson());
                } catch (JSONException ex) {
                    DRLog.e("Misc", "CloudCameraItem.toJson", ex);
                }
            }

            // shared preference
            SharedPreferences.Editor editor = context.getSharedPreferences(withPrefix("SMARTPHNOE_"), Context.MODE_PRIVATE).edit();
            editor.putString("JSON" + "CLOUDCAMERA", newJsonCameras.toString());
            // commit writes synchronously, and its boolean result is ignored.
            editor.commit();

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns an empty string for a null object or when neither field yields a password. A
     * non-empty CameraPassword is decrypted; otherwise the plain Password field is used.
     */
    final String parsePassword(JSONObject json) {
        if (json == null) {
            return "";
        }
        String encryptedPwd = json.optString("CameraPassword");
        String password = null;
        if (encryptedPwd != null && !encryptedPwd.isEmpty()) {
            password = CryptoUtil.decryptHex(encryptedPwd, context);
        } else {
            password = json.optString("Password");
        }
        if (password == null) {
            password = "";
        }
        return password;
    }

    /**
     * 读取已保存的云摄像头列表
     */
    public final List<CameraAP> loadCameras() {
        try {

            JSONArray cars = PrefsJsonUtil.readJsonArray(context, withPrefix("SMARTPHNOE_"), "CLOUDCAMERA");

            // An empty stored list yields null rather than an empty list, and a JSON error also
            // yields null.
            if (cars.length() == 0) {
                return null;
            }
            List<CameraAP> aps = new ArrayList<>();

            for (int i = 0; i < cars.length(); i++) {
                // check if device is in camera ap list
                String apSsid = CameraAPMonitor.isCameraAPSsid(cars.getJSONObject(i).getString("CameraName").trim());
                if (apSsid != null) {
                    String password = parsePassword(cars.getJSONObject(i));
                    CameraAP item = new CameraAP();
                    item.setSSID(apSsid);
                    item.setPassword(password);
                    aps.add(item);
                }
            }

            return aps;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
