/*
 * Frames JSON commands into packets with a 32-byte text header, hands them to a subclass's
 * sendBytes, and waits for the matching reply from a CmdReceiver built around this channel. Each
 * command method runs checkSession, builds its JSON by string concatenation around the current
 * token, and goes through sendQuick or sendRequest. sendRequest serialises senders on one fair
 * static lock shared by every instance, stamps a rising msg_index, and polls until a reply with
 * the same msg_id and index arrives or a poll returns null. uploadFile pairs a command with a
 * DataChannel transfer, and onNotify turns unsolicited messages into ChannelListener callbacks.
 */
package com.qihoo.dr.connector.j511.connectivity;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.dr.connector.IFirmwareUpdateListener;
import com.qihoo.dr.connector.StateListener;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.connector.j511.parser.DeviceInfoParser;
import com.qihoo.dr.connector.j511.model.BaseResponse;
import com.qihoo.dr.utils.DRLog;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CmdChannel {
    private static final String TAG = "CmdChannel";
    /**
     * Session token written into each command; checkSession treats zero or below as no session,
     * and reset puts it back to 0.
     */
    public int token;
    protected Gson gson = new Gson();
    protected ChannelListener notifier;
    protected CmdReceiver responseReader;

    /**
     * Set true by the constructor; when false, checkSession refuses commands instead of running a
     * handshake.
     */
    private boolean autoReconnect;
    /**
     * checkSession only considers a handshake while this is true and the token is not positive.
     */
    private boolean sessionActive;

    /**
     * Starts at 1 and is incremented once per sendRequest while the send lock is held, so two
     * requests never carry the same msg_index.
     */
    private long msgIndex = 0x1;
    /**
     * Static, so every channel instance queues on the same fair lock; recreateLock swaps in a new
     * object.
     */
    private static ReentrantLock sendLock = new ReentrantLock(true);

    public CmdChannel(ChannelListener listener) {
        this.notifier = listener;
        this.sessionActive = false;
        this.autoReconnect = true;
        this.responseReader = new CmdReceiver(this);
    }

    /**
     * Replaces the shared lock, clears the token and stops the receiver, so the next command
     * reaches checkSession with token 0.
     */
    public void reset() {
        DRLog.d(TAG, "reset");
        recreateLock();
        this.token = 0;
        this.responseReader.stop();
    }

    protected abstract void sendBytes(byte[] request);

    /**
     * Returns false only when a session is marked active, the token is not positive and
     * auto-reconnect is off; in the reconnect case it runs a 10-second handshake and returns true
     * whatever that handshake's reply was.
     */
    public final boolean checkSession() {
        if (this.sessionActive && this.token <= 0) {
            if (autoReconnect) {
                handshake(10, null);
            } else {
                return false;
            }
        }
        return true;
    }

    public final String handshake(int timeoutSeconds, StateListener stateListener) {
        // Sent with token 0 because no session exists yet; the raw reply is returned and no token
        // is read from it here, while stateListener receives check_safe_connection updates during
        // the wait.
        String s = "{\"token\":0,\"msg_id\":257, \"param\":\"123456789012\", \"m2\":\"" + DrSdk.getM2Dvr() + "\"}";
        return sendRequest(s, timeoutSeconds, stateListener);
    }

    public final String setOption(String type, String value) {
        if (!checkSession()) return null;

        // type and value go into the JSON unescaped, so they must hold no quote or backslash or
        // sendRequest's JSONObject parse of this text fails.
        String s = "{\"token\":" + this.token + ",\"msg_id\":261,\"type\":\"" + type + "\",\"param\":\"" + value + "\"}";
        return sendQuick(s);
    }

    public final String stopSession() {
        if (!checkSession()) return null;

        String s = "{\"token\":" + this.token + ",\"msg_id\":258}";
        String str = sendQuick(s);
        DRLog.d(TAG, "stopSession mCmdReciver.stop()");
        // The receiver is stopped after the reply arrives; the token is left as it was.
        this.responseReader.stop();
        return str;
    }

    public final String queryInfo(String type, String param) {
        if (!checkSession()) return null;

        String s = "{\"token\":" + this.token + ",\"msg_id\":2,\"type\":\"" + type + "\",\"param\":\"" + param + "\"}";
        return sendQuick(s);
    }

    public final String listFiles(String type, String startUid, int num) {
        if (!checkSession()) return null;

        // startUid is placed without quotes, so it must be a bare JSON value such as "0"; num goes
        // in as the numeric param.
        String s = "{\"token\":" + this.token + ",\"msg_id\":1282,\"type\":\"" + type + "\",\"param\":" + num + ",\"start_uid\":" + startUid + "}";
        return sendQuick(s);
    }
	
    public final String deleteMultiFiles(List<String> fileUids) {
        if (!checkSession()) return null;

        // At most 50 uids per command; larger lists are logged and null is returned without
        // sending anything.
        if (fileUids.size() > 50) {
            DRLog.e(TAG, String.format(" %s:%s ", DRLog.convertSecretLog(getIp()), DRLog.convertSecretLog(getPort())) + "deleteMultiFiles size error:" + fileUids.size());
            return null;
        }
        
        // Joins the uids with '|' and then drops the trailing one, e.g. ["a","b"] gives "a|b|" and
        // then "a|b".
        String param = "";
        for (String each:fileUids) {
            param += each+"|";
        }

        param = param.substring(0, param.length() - 1);
        
        // Same joined list as deleteFiles, but under msg_id 1281 with the string type "multi"
        // rather than msg_id 1027 with the numeric type 2.
        String s = "{\"token\":" + this.token + ",\"msg_id\":1281,\"type\":\"multi\",\"param\":\"" + param + "\"}";
        return sendQuick(s);
    }
	
    public final String deleteFiles(List<String> fileUids) {
        if (!checkSession()) return null;

        if (fileUids.size() > 50) {
            DRLog.e(TAG, String.format(" %s:%s ", DRLog.convertSecretLog(getIp()), DRLog.convertSecretLog(getPort())) + "deleteMultiFiles size error:" + fileUids.size());
            return null;
        }

        String param = "";
        for(String each:fileUids){
            param += each+"|";
        }

        param = param.substring(0, param.length() - 1);

        String s = "{\"token\":" + this.token + ",\"msg_id\":1027,\"type\":2,\"param\":\"" + param + "\"}";
        return sendQuick(s);
    }

    /**
     * Returns 0 when the device accepts the upload and putFile succeeds, -100 when the MD5 cannot
     * be computed, -101 when putFile fails, -102 on any exception in the reply handling, and
     * otherwise the device's rval.
     */
    public final int uploadFile(String prefix, final FileInputStream stream, String md5Str, long size, final String fileName, final DataChannel dataChannel, final IFirmwareUpdateListener listener) {
        String md5sum = md5Str;

        String json;

        // The MD5 is worked out from the stream only when the caller gives none. This read
        // consumes the stream up to its end, so the stream is then put back at its start.
        if (TextUtils.isEmpty(md5sum)) {
            try {
                // 获取文件对应的md5串
                final int DEFAULT_BUFFER_SIZE = 8192;
                byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                MessageDigest digest = MessageDigest.getInstance("MD5");

                int len = 0;
                while ((len = stream.read(buffer)) > 0) {
                    digest.update(buffer, 0, len);
                }

                byte[] bytes = digest.digest();
                stream.getChannel().position(0);

                StringBuilder sb = new StringBuilder();
                // Each digest byte becomes two lowercase hex digits: 0xFF gives "ff" and 0x0A
                // gives "a", padded to "0a", so the 16-byte MD5 yields 32 characters.
                for (byte b : bytes) {
                    String temp = Integer.toHexString(b & 0xFF);
                    if (temp.length() == 1) sb.append("0");
                    sb.append(temp);

                    md5sum = sb.toString();
                }

            } catch (Exception e) {
                DRLog.e(TAG, String.format(" %s:%s ", DRLog.convertSecretLog(getIp()), DRLog.convertSecretLog(getPort())) + "uploadFile " + fileName, e);
                return -100;
            }
        }

        // The session is checked only after hashing; a refused session leaves json null, Gson
        // returns null for it, and the resulting exception below yields -102.
        if (!checkSession()) {
            json = null;
        } else {
            // offset 0 announces the whole file of the given size, matching putFile sending the
            // stream from its start.
            String str = "{\"token\":" + this.token + ",\"msg_id\":1286,\"param\":\"" + fileName + "\",\"size\":" + size + ",\"md5sum\":\"" + md5sum + "\",\"offset\":0}";
            json = sendQuick(str);
        }
        DRLog.d(TAG, String.format(" %s:%s ", DRLog.convertSecretLog(getIp()), DRLog.convertSecretLog(getPort())) + "uploadFile putFile finish json = " + json);

        try {
            BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
            if (baseResponse.isSuccess()) {
                // putFile reads the same stream that the MD5 step rewound, so the bytes sent are
                // the bytes hashed.
                boolean uploadSuccess = dataChannel.putFile(prefix, stream, size, listener);
                DRLog.d(TAG, String.format(" %s:%s ", DRLog.convertSecretLog(getIp()), DRLog.convertSecretLog(getPort())) + "uploadFile dataChannel.putFile finish success = " + uploadSuccess);

                if (uploadSuccess) {
                    return 0;
                } else {
                    return -101;
                }
            } else {
                return baseResponse.returnValue;
            }
        } catch (Exception e) {
            DRLog.e(TAG, String.format(" %s:%s ", DRLog.convertSecretLog(getIp()), DRLog.convertSecretLog(getPort())) + "uploadFile", e);
            return -102;
        }
    }

    public final String getFileInfo(String path) {
        if (!checkSession()) {
            return null;
        }
        return sendQuick("{\"token\":" + this.token + ",\"msg_id\":4,\"param\":\"" + path + "\"}");
    }

    /**
     * Sends an acknowledgement with rval 0 and the current token; it waits on the lock without a
     * timeout and does not wait for any reply.
     */
    public final void sendAck() {
        String json = "{\"rval\":0,\"msg_id\":1793,\"token\":" + token + "}";
        try {
            sendLock.lock();
            byte[] stream = buildHeader(json.length());
            byte[] data = json.getBytes(StandardCharsets.UTF_8);
            byte[] shakePack = new byte[32 + data.length];
            System.arraycopy(stream, 0, shakePack, 0, 32);
            System.arraycopy(data, 0, shakePack, 32, data.length);

            sendBytes(shakePack);
        } finally {
            unlock();
        }
    }

    /**
     * unlock runs first, so the calling thread's hold on the old lock is released if it has one;
     * threads already blocked on the old object keep waiting on it while later senders use the new
     * lock.
     */
    public static void recreateLock() {
        unlock();
        sendLock = new ReentrantLock(true);
    }

    /**
     * ReentrantLock.unlock throws IllegalMonitorStateException when the current thread does not
     * hold the lock; that case is only logged here.
     */
    private static void unlock() {
        try {
            sendLock.unlock();
        } catch (Throwable throwable) {
            DRLog.e(TAG, "unlock " + throwable);
        }
    }

    public final String sendQuick(String request) {
        // The 10-second limit applies to each poll of the receiver, not to the whole call.
        return sendRequest(request, 10, null);
    }

    public final String sendLongRequest(String request) {
        // Same as sendQuick but each poll waits up to 30 seconds.
        return sendRequest(request, 30, null);
    }

    // 32-byte packet header announcing the length of the JSON body that follows
    private static byte[] buildHeader(int retLen) {
        // For a 42-byte body this is {"key":"j511","len":"00000042"}, 31 bytes, so the 32nd header
        // byte stays zero; longer texts are cut at 32 bytes.
        String json = String.format("{\"key\":\"j511\",\"len\":\"%08d\"}", retLen);
        byte[] stream = json.getBytes(StandardCharsets.UTF_8);
        byte[] header = new byte[32];
        System.arraycopy(stream, 0, header, 0, Math.min(32, stream.length));
        return header;
    }

    private String sendRequest(String request, int timeoutSeconds, StateListener stateListener) {
        long start = System.currentTimeMillis();
        long code = 0;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(request);
            code = jsonObject.getLong("msg_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean lock = false;
        // Requests with msg_id 268435457 or 11 wait on the lock with no time limit; every other id
        // gets one second and, failing that, returns its own request JSON with rval -10001 without
        // sending.
        if (code != 268435457L && code != 11L) {
            try {
                lock = sendLock.tryLock(1, TimeUnit.SECONDS);
            } catch (Throwable throwable) {
                DRLog.e(TAG, "sendRequest", throwable);
            }
            if (!lock) {
                DRLog.d(TAG, String.format("sendRequest lock 记录仪繁忙 %s ", code));
                try {
                    jsonObject.put("rval", -10001);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    return jsonObject.toString();
                }
                return jsonObject.toString();
            }
        } else {
            sendLock.lock();
            lock = true;
        }

        try {
            DRLog.d(TAG, String.format(" %s:%s ", DRLog.convertSecretLog(getIp()), DRLog.convertSecretLog(getPort())) + "sendRequest " + code + " callback = " + stateListener);
            // The index is taken while the lock is held and then written into the request, so the
            // matching check below can tell this reply from older ones.
            long index = msgIndex++;
            try {
                jsonObject.put("msg_index", index);
                request = jsonObject.toString();
            } catch (JSONException jsonException) {
                DRLog.e(TAG, String.format(" %s:%s ", DRLog.convertSecretLog(getIp()), DRLog.convertSecretLog(getPort())) + "sendRequest " + code, jsonException);
                return null;
            }
            DRLog.d(TAG, "sendRequest req = " + request);

            DRLog.d(TAG, String.format(" %s:%s ", DRLog.convertSecretLog(getIp()), DRLog.convertSecretLog(getPort())) + "sendRequest " + code + " callback = " + stateListener);
            byte[] data = request.getBytes(StandardCharsets.UTF_8);

            byte[] stream = buildHeader(data.length);

            byte[] shakePack = new byte[32 + data.length];
            System.arraycopy(stream, 0, shakePack, 0, 32);
            System.arraycopy(data, 0, shakePack, 32, data.length);

            this.sendBytes(shakePack);

            // Messages that are not this request's reply are skipped and polling resumes, so the
            // total wait can exceed timeoutSeconds when other traffic keeps arriving; a null poll
            // ends the call with null.
            while (true) {
                String response = this.responseReader.pollResponse(timeoutSeconds);
                DRLog.d(TAG, String.format(" %s:%s ", DRLog.convertSecretLog(getIp()), DRLog.convertSecretLog(getPort())) + "sendRequest receive " + response);
                if (response == null) {
                    return null;
                }
                boolean equals = false;
                try {
                    BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
                    if (baseResponse == null) {
                        continue;
                    }

                    // An rval of -4 ends the wait with a synthetic rval -360 reply after telling
                    // the listener; with no notifier the message falls through to the normal
                    // checks.
                    if (baseResponse.returnValue == -4 && notifier != null) {
                        notifier.onConnectionLost();
                        return "{\"rval\":-360}";
                    }

                    // A msg_id 7 message of type check_safe_connection is reported to
                    // stateListener as a parsed rval -360 and waiting continues; with no listener,
                    // or if parsing throws, the call returns rval -360.
                    if (baseResponse.msgId == 7) {
                        try {
                            JSONObject j = new JSONObject(response);
                            String type = j.getString("type");
                            if (type.equals("check_safe_connection")) {
                                if (stateListener != null) {
                                    try {
                                        stateListener.onStateChanged(DeviceInfoParser.parseDeviceInfo("{\"rval\":-360}"));
                                        continue;
                                    } catch (Throwable throwable) {
                                        DRLog.e(TAG, String.format(" %s:%s ", DRLog.convertSecretLog(getIp()), DRLog.convertSecretLog(getPort())) + "sendRequest responseCallback parse", throwable);
                                    }
                                }
                                return "{\"rval\":-360}";
                            }
                        } catch (JSONException e) {
                            DRLog.e(TAG, String.format(" %s:%s ", DRLog.convertSecretLog(getIp()), DRLog.convertSecretLog(getPort())) + "AMBA_NOTIFICATION", e);
                        }
                    }

                    // A reply matches when its msg_id equals the request's and its msg_index is
                    // either this request's index or 0.
                    if (baseResponse.msgId == code && (baseResponse.msgIndex == 0 || baseResponse.msgIndex == index)) {
                        equals = true;
                    }

                } catch (Exception e) {
                    DRLog.e(TAG, String.format(" %s:%s ", DRLog.convertSecretLog(getIp()), DRLog.convertSecretLog(getPort())) + "sendRequest get=" + response, e);
                    return null;
                }
                if (equals) {
                    return response;
                }
            }
        } finally {
            // Only a call that actually got the lock releases it; the early busy return never
            // reaches here with lock true.
            if (lock) {
                DRLog.d(TAG, String.format("sendRequest unlock take time %sms  %s", (System.currentTimeMillis() - start), code));
                unlock();
            }
        }
    }

    protected abstract String getAddress();

    public abstract int getPort();

    public abstract String getIp();

    /**
     * Returns false for check_safe_connection and device_info and true for all other types,
     * including when no notifier is set.
     */
    public final boolean onNotify(JSONObject jsonObject) {
        String type = jsonObject.optString("type");

        DRLog.i(TAG, String.format(" %s:%s ", DRLog.convertSecretLog(getIp()), DRLog.convertSecretLog(getPort())) + "onNotify=" + type);

        if (type.equals("check_safe_connection")) {
            return false;
        }

        if (notifier == null) {
            return true;
        }
        int tag = -1;
        // The type string is first mapped to a small tag and then dispatched; unmatched types keep
        // tag -1 and reach the default branch.
        switch (type) {
            case "another_incoming_connection":
                tag = 0;
                break;
            case "bt_video_snapshot":
                tag = 1;
                break;
            case "emr_video_start":
                tag = 2;
                break;
            case "emr_video_complete":
                tag = 3;
                break;
            case "device_info":
                tag = 4;
                break;
            default:
                break;
        }
        switch (tag) {
            case 0:
                notifier.onMessage("another_incoming_connection", null);
                break;
            case 1: {
                Bundle bundle = new Bundle();
                bundle.putString("filename", jsonObject.optString("filename"));
                bundle.putString("prefix", jsonObject.optString("prefix"));
                notifier.onMessage("bt_video_snapshot", bundle);
                break;
            }
            case 2:
                notifier.onMessage("emr_video_start", null);
                break;
            case 3: {
                Bundle bundle = new Bundle();
                bundle.putString("filename", jsonObject.optString("filename"));
                bundle.putString("prefix", jsonObject.optString("prefix"));
                notifier.onMessage("emr_video_complete", bundle);
                break;
            }
            case 4: {
                Bundle bundle = new Bundle();
                // These keys are removed from the caller's own JSONObject, so only the device
                // fields remain in the forwarded data.
                jsonObject.remove("rval");
                jsonObject.remove("msg_id");
                jsonObject.remove("type");
                jsonObject.remove("msg_index");
                bundle.putString("data", jsonObject.toString());
                notifier.onMessage("device_info", bundle);
                return false;
            }
            default:
                // Unknown types are forwarded with the whole message as text under
                // notify_msg_unknown.
                Bundle bundle = new Bundle();
                bundle.putString("data", jsonObject.toString());
                notifier.onMessage("notify_msg_unknown", bundle);
                break;
        }
        return true;
    }
}
