/*
 * Wraps one native player handle in a Java object and forwards playback, seeking, volume,
 * recording, caching and decoder settings to JPlayer calls keyed by mPlayerId. A handle comes from
 * openLivePlayer, openVideoUrl or openHls. Each of these first calls handleListInit under the
 * class lock, which initialises the native library when no handle is registered, and then adds the
 * non-zero id to the static handleList shared by all instances. close stops and closes the handle,
 * removes it from that list, resets mPlayerId to 0 and uninitialises the library once the list is
 * empty. Most other methods do nothing, or return -1, 0 or "", while mPlayerId is 0.
 */
package com.qihoo.livecloud.play;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.model.MediaInformation;

import java.util.Map;
import java.util.Vector;

/**
 * 实时/点播播放控制类
 */
public class PlayerControl {
	private static final String TAG = "PlayerControl";

	/**
	 * Source type passed to both openEx and setSessionEx for every live open.
	 */
	private static int SRC_TYPE = 1001;

	private String mSN   = "";
	private String mCid  = "";
	private String mUid  = "";
	private String mSid  = "";
	/**
	 * No setter exists for this field, so every live open and session switch sends this default
	 * scheduling URI.
	 */
	private String mUri  = "http://stream-schedule.example/streamschedule";

	/**
	 * Stored by openLivePlayer; multipleRegister refuses to register (value 1) while it is still
	 * 0.
	 */
	private int deputyId = 0;
	/**
	 * 0 means no native handle is held. Each open method overwrites it and close resets it.
	 */
	private long mPlayerId = 0;
	private JPlayer mPlayer;
	private PlayerCallback mCallback;
	/**
	 * Holds the decimal string ids of open handles across all instances. Every access runs under
	 * the PlayerControl.class lock, which synchronized static handleListInit also takes.
	 */
	private static volatile Vector<String> handleList = null;

	/**
	 * 300 * 1000 = 300000 ms, the upper bound applied by setPreviewDuration.
	 */
	private static final int PREVIEW_DURATION_MAX = 300*1000;

	public static String getNativeVersion() {
		String version;
		try{
			version = JPlayer.getNativeVersion();
		}catch (Throwable e){
			PlayerLogger.e(TAG, "PlayerControl, " + e.getMessage());
			version = "0.0.0.0";
		}
		PlayerLogger.i(TAG, "player native version: " + version);

		return version;
	}

	public PlayerControl() {
		mPlayer = new JPlayer();
	}

	public long getPlayerId() {
		return mPlayerId;
	}

	public void setPlayerId(long playerId) {
		this.mPlayerId = playerId;
	}

	public void setMute(boolean mute){
		if(mPlayer == null) return;
		PlayerLogger.i(TAG, mPlayerId, "JPlayer.setMute: " + mute);
		mPlayer.setMute(mPlayerId, mute);
	}

	public void playSound() {
		if(mPlayer != null) {
			PlayerLogger.i(TAG, mPlayerId, "JPlayer.playSound");
			mPlayer.playSound(mPlayerId);
		}
	}

	/**
	 * 释放实时播放资源，清除实时播放器
	 */
	public void close(int noncompletestate) {
		if(mPlayer == null) return;

		// The handle is stopped before it is closed; noncompletestate is passed through unchanged
		// to the native close.
		mPlayer.stop(mPlayerId);
		mPlayer.close(mPlayerId, noncompletestate);

		// Shares the lock with the open methods, so another instance cannot run init and add
		// between this removal and the uninit check.
		synchronized (PlayerControl.class) {
		if (handleList != null) {
			PlayerLogger.i(TAG, mPlayerId, "handle list remove: " + mPlayerId);
			handleList.remove(String.valueOf(mPlayerId));
		}
		// Reset before the emptiness check, so the uninit log below always prints id 0.
		mPlayerId = 0;
		// Uninit runs when this was the last registered handle, and also when no open method has
		// ever created the list.
		if (handleList == null || handleList.size() == 0) {
			PlayerLogger.i(TAG, mPlayerId, "JPlayer.uninit");
			JPlayer.uninit();
		}
		}
	}

	/**
	 * Only acts on a handle that is already open. Exceptions from startLiveEx are swallowed and
	 * the id is still returned, so a non-zero result does not prove the start succeeded.
	 */
	public long startLive(Map<String, Object> options) {
		if(mPlayer != null && mPlayerId != 0) {
			try {
				PlayerLogger.i(TAG, mPlayerId,"JPlayer.startLiveEx param="+String.valueOf(options));
				mPlayer.startLiveEx(mPlayerId, options);
			} catch (Throwable e) {
			}
			return mPlayerId;
		}
		return 0l;
	}

	/**
	 * mSN, mCid and mSid must be set beforehand; if any is empty, mPlayerId is set to 0 and 0 is
	 * returned. An empty mUid is accepted.
	 */
	public long openLivePlayer(int deputyId, int strategy, int priority, Map<String, Object> options) {
		if(mPlayer == null || TextUtils.isEmpty(mSN) || TextUtils.isEmpty(mCid) || TextUtils.isEmpty(mSid)) {
			mPlayerId = 0;
			return 0;
		}

		synchronized (PlayerControl.class) {
		handleListInit();

		this.deputyId = deputyId;
		// The first open creates a handle with openEx. With a handle already held, setSessionEx
		// switches it to the new session, and its return value becomes the id.
		if(mPlayerId == 0) {
			PlayerLogger.i(TAG, mPlayerId,"JPlayer.open");
			mPlayerId = mPlayer.openEx(mSN, mCid, mUid, mUri, 1, SRC_TYPE, deputyId, strategy, mSid, priority, options);
		}
		else {
			PlayerLogger.i(TAG, mPlayerId,"JPlayer.setSession");
			mPlayerId = mPlayer.setSessionEx(mPlayerId, mSN, mCid, mUid, mUri, 1, SRC_TYPE, deputyId, strategy, options);
		}

		// Only a non-zero id is registered, so a failed open leaves handleList unchanged.
		if (handleList != null && mPlayerId != 0) {
			handleList.add(String.valueOf(mPlayerId));
		}
		return mPlayerId;
		}
	}

	/**
	 * Opens a plain URL with the current mSid. Unlike openLivePlayer it does not check that mSid
	 * is set.
	 */
	public long openVideoUrl(String videoUrl) {
		synchronized (PlayerControl.class) {
		handleListInit();
		if(mPlayer != null) {
			PlayerLogger.i(TAG, mPlayerId, "JPlayer.openVideoUrl");
			mPlayerId = mPlayer.openVideoUrl(videoUrl, mSid, 1);
		}else{
			mPlayerId = 0;
		}

		if (handleList != null && mPlayerId != 0) {
			handleList.add(String.valueOf(mPlayerId));
		}

		return mPlayerId;
		}
	}

	public long openHls(String videoUrl, int trustPts,int seekto,boolean isCallBackDecode,int accurateSeekTo){
		synchronized (PlayerControl.class) {
		handleListInit();
		if(mPlayer != null){
			PlayerLogger.i(TAG, mPlayerId, "JPlayer.openHls url="+videoUrl+" trustPts="+trustPts+" seekto="+seekto+" isCallBackDecode="+isCallBackDecode+" accurateSeekTo="+accurateSeekTo);
			// The boolean is sent to the native layer as 1 or 0; accurateSeekTo and mSid are
			// passed through unchanged.
			mPlayerId = mPlayer.openHls(videoUrl, trustPts, seekto,isCallBackDecode?1:0, accurateSeekTo, mSid);
		}else{
			mPlayerId = 0;
		}
		if(handleList != null  && mPlayerId != 0){
			handleList.add(String.valueOf(mPlayerId));
		}
		return mPlayerId;
		}
	}

	public int seekTo(int millisecond) {
		if(mPlayer != null) {
			PlayerLogger.i(TAG, mPlayerId, "JPlayer.seekTo = " + millisecond);
			return mPlayer.seekTo(mPlayerId, millisecond);
		}
		return -1;
	}

	/**
	 * With accurate true, seekToAccurate is called with flag 1; with false, this behaves exactly
	 * like seekTo(int). Both return -1 when mPlayer is null.
	 */
	public int seekTo(int millisecond, boolean accurate) {
		if(mPlayer != null) {
			if (accurate) {
				PlayerLogger.i(TAG, mPlayerId, "JPlayer.seekToAccurate = " + millisecond);
				return mPlayer.seekToAccurate(mPlayerId, millisecond, 1);
			} else {
				PlayerLogger.i(TAG, mPlayerId, "JPlayer.seekTo = " + millisecond);
				return mPlayer.seekTo(mPlayerId, millisecond);
			}
		}
		return -1;
	}

	public int pause(int value) {
		if(mPlayer != null) {
			PlayerLogger.i(TAG, mPlayerId,"JPlayer.pause = " + value);
			return mPlayer.pause(mPlayerId,value);
		}
		return -1;
	}

	public long getPosition() {
		if (mPlayer != null) {
			long lDuration = mPlayer.position(mPlayerId);
			// The raw position is logged in decimal and hex and returned unchanged.
			PlayerLogger.v(TAG, "getPosition(pos_duration)="+String.valueOf(lDuration)+"---0x"+Long.toHexString(lDuration));
			return lDuration;
		}
		return -1;
	}

	/**
	 * Only UnsatisfiedLinkError is caught, so -1 means either that the native method is missing or
	 * that there is no player.
	 */
	public long getCacheDuration(){
		if(mPlayer != null){
			try {
				return mPlayer.getCacheDuration(mPlayerId);
			}catch (java.lang.UnsatisfiedLinkError e){
				return -1;
			}
		}
		return -1;
	}

	public void setTrustPts(int limit) {
		if(mPlayer != null) {
			PlayerLogger.i(TAG, mPlayerId, "JPlayer.trustPts trustPts = " + limit);
			mPlayer.trustPts(mPlayerId, limit);
		}
	}

	public PlayerCallback getCallback() {
		return mCallback;
	}

	/**
	 * The callback is registered with whatever mPlayerId holds now, which is 0 if called before
	 * any open.
	 */
	public void setCallback(PlayerCallback cb) {
		if(mPlayer == null) return;
		this.mCallback = cb;
		mPlayer.setPlayerCallback(mPlayerId, cb);
	}

	public boolean snapshot(String fileName) {
		if(mPlayer == null) return false;
		PlayerLogger.i(TAG, mPlayerId, "JPlayer.snapshot path = " + fileName);
		return mPlayer.snapshot(mPlayerId, fileName);
	}

	/**
	 * Static, so a thumbnail can be made from a file without opening a handle.
	 */
	public static int generateThumbnail(String fileName,String output,int width, int height, long positon) {
		PlayerLogger.i(TAG, "JPlayer.genthumb videoPath="+fileName+" jpgPath="+output+" w="+width+" h="+height+" pos="+positon);
		return JPlayer.genthumb(fileName, output, width, height, positon);
	}

	@Deprecated
	public void setLogPrint(int level, int flag, String packageName){
		if(mPlayer == null) return;
		mPlayer.setLogPrint(level, flag, packageName);
	}

	@Deprecated
	public void setTransportLog(String tag){
		if(mPlayer == null) return;
		mPlayer.setTransportLog(tag);
	}

	public void setSN(String SN) {
		this.mSN = SN;
	}

	public void setCid(String cid){
		this.mCid = cid;
	}

	public void setUid(String uid){
		this.mUid = uid;
	}

	public void setSid(String sid) {
		this.mSid = sid;
	}

	/**
	 * Native errors are logged rather than thrown; the second argument is logged under the label
	 * hwDecodeType.
	 */
	public void setUseHwDecoderPriority(int priority, int timeout, String packageName) {
		if(mPlayer == null) return;

		PlayerLogger.i(TAG, mPlayerId, "JPlayer.setUseHwDecoderPriority flags="+priority+" hwDecodeType="+timeout+" packageNames="+packageName);
		try {
			mPlayer.setUseHwDecoderPriorityEx(mPlayerId, priority, timeout, packageName);
		}catch (Throwable e){
			PlayerLogger.e(TAG, "JPlayer.setUseHwDecoderPriority. " + e.getMessage());
		}
	}

	public int getUseHwDecoder(){
		if(mPlayer == null) return 0;
		return mPlayer.getUseHwDecoder(mPlayerId);
	}

	/**
	 * Registering (value 1) needs both an open handle and a non-zero deputyId; for example,
	 * deputyId 0 with value 1 returns 0 without a native call. Other values are passed through
	 * even when mPlayerId is 0.
	 */
	public int multipleRegister(int value) {
		if(mPlayer == null ||(value == 1 && (mPlayerId == 0 || deputyId == 0)) ) return 0;
		PlayerLogger.i(TAG, mPlayerId, "JPlayer.multipleRegister deputyId=" + deputyId + " value=" + value);
		return JPlayer.multipleRegister(mPlayerId, deputyId, value);
	}

	public void playerSetting(PlayerSettings settings){
		if(mPlayer == null || settings == null ) return;
		PlayerLogger.i(TAG, mPlayerId,"JPlayer.playerSetting");
		JPlayer.playerSetting(mPlayerId, settings);
	}

	public void setInBackground(boolean inBackground) {
		if(mPlayer == null || mPlayerId == 0) return;
		PlayerLogger.i(TAG, mPlayerId, "JPlayer.inBackground = " + inBackground);
		JPlayer.inBackground(mPlayerId, inBackground);
	}

	public void setHalfDisplay(int value) {
		if(mPlayer == null ) return;
		PlayerLogger.i(TAG, mPlayerId, "JPlayer.halfDisplay = " + value);
		JPlayer.halfDisplay(mPlayerId, value);
	}

	public void startRecordAAC(Object file, int count, long max) {
		// A null buffer object is ignored, as is a call made with no handle.
		if(mPlayer == null || mPlayerId == 0 || file == null) return;

		PlayerLogger.i(TAG, mPlayerId,"JPlayer.startRecordAAC buffer="+file+" size="+count+" time="+max);
		JPlayer.startRecordAAC(mPlayerId, file, count, max);
	}

	public void stopRecordAAC() {
		if(mPlayer == null || mPlayerId == 0) return;
		PlayerLogger.i(TAG, mPlayerId, "JPlayer.stopRecordAAC");
		JPlayer.stopRecordAAC(mPlayerId);
	}

	public long getcurrentstreamtime(){
		if(mPlayer != null && mPlayerId != 0) {
			return JPlayer.getcurrentstreamtime(mPlayerId);
		}
		return 0;
	}

	public void addToGroup(int group){
		if(mPlayer == null || mPlayerId == 0) return;

		PlayerLogger.i(TAG, mPlayerId,"JPlayer.addtogroup group="+group);
		JPlayer.addtogroup(mPlayerId, group);
	}

	public void setCacheFilePath(String path,long mapSize,long maxFileSize) {
		if(mPlayer == null || mPlayerId == 0) return;

		PlayerLogger.i(TAG, mPlayerId,"JPlayer.setCacheFilePath filePath="+path+" maxCacheDuration="+mapSize+" maxCacheFileSize="+maxFileSize);
		JPlayer.setCacheFilePath(mPlayerId, path, mapSize, maxFileSize);
	}

	public void setPlayMode(int playmode){
		if(mPlayer == null || mPlayerId == 0) return;

		PlayerLogger.i(TAG, mPlayerId,"JPlayer.setPlayMode mode="+playmode);
		JPlayer.setPlayMode(mPlayerId, playmode);
	}

	/**
	 * Acts on the playerId argument with no null or zero checks; mPlayerId appears only in the
	 * log.
	 */
	public void setSurface(String useHardware, long playerId, Surface surface){
		PlayerLogger.i(TAG, mPlayerId,"JPlayer.setSurface from="+useHardware+" playerId="+playerId+" surface="+surface);
		JPlayer.setSurface(useHardware, playerId, surface);
	}

	/**
	 * Non-positive durations are ignored and larger ones are clamped; for example, 600000 becomes
	 * 300000. The guard checks mPlayerId, but the call uses the handler argument.
	 */
	public void setPreviewDuration(long handler, int millisesond){
		if(mPlayer == null || mPlayerId == 0) return;
		if(millisesond <= 0) return;
		if(millisesond > PREVIEW_DURATION_MAX){
			millisesond = PREVIEW_DURATION_MAX;
		}
		PlayerLogger.i(TAG, mPlayerId,"setPreviewDuration: "+handler+" , "+millisesond);
		JPlayer.setPreviewDuration(handler, millisesond);
	}

	/**
	 * No guards here: the handler and output object go straight to the native call.
	 */
	public int getAudioInfo(long handler, AudioInfo audioInfo) {
		return JPlayer.getAudioInfo(handler, audioInfo);
	}

	public void getMediaInformation( long handler,  MediaInformation mediaInfo) {
		JPlayer.getMediaInformation(handler, mediaInfo);
	}

	public static void setAppContext(Context context){
		JPlayer.setAppContext(context);
	}

	public void setStreamType(int streamType){
		if(mPlayer == null || mPlayerId == 0) return;
		PlayerLogger.i(TAG, mPlayerId,"JPlayer.setStreamType streamType="+streamType);
		JPlayer.setStreamType(mPlayerId, streamType);
	}

	/**
	 * Like several methods below, this guards on this instance's mPlayerId but sends the playerId
	 * argument to the native call.
	 */
	public void setUseQy265dec(long playerId, int flag){
		if(mPlayer == null || mPlayerId == 0) return;
		PlayerLogger.i(TAG, mPlayerId,"JPlayer.setUseQy265dec flags="+flag);
		mPlayer.setUseQy265dec(playerId, flag);
	}

	public int getUseQy265dec(long playerId) {
		if(mPlayer == null || mPlayerId == 0) return -1;
		return mPlayer.getUseQy265dec(playerId);
	}

	public void setUseLent265SoPath(long playerId, String lent265SoPath){
		if(mPlayer == null || mPlayerId == 0) return;
		try {
			PlayerLogger.i(TAG, mPlayerId, "JPlayer.setUseLent265SoPath playerId=" + playerId + " lent265soPath=" + lent265SoPath);
			mPlayer.setUseLent265SoPath(playerId, lent265SoPath);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	public void setUseLent265dec(long playerId, int flag){
		if(mPlayer == null || mPlayerId == 0) return;
		try {
			PlayerLogger.i(TAG, mPlayerId, "JPlayer.setUseLent265dec playerId=" + playerId + " flags=" + flag);
			mPlayer.setUseLent265dec(playerId, flag);
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 both when no handle is held and when the native call throws.
	 */
	public int getUseLent265dec(long playerId) {
		if(mPlayer == null || mPlayerId == 0) return -1;
		try {
			return mPlayer.getUseLent265dec(playerId);
		}catch (Throwable e){
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Creates the list and runs init on first use. Afterwards it runs init again whenever the list
	 * is empty, which is the state close leaves after calling uninit, so each later open
	 * re-initialises the library.
	 */
	private synchronized static void handleListInit() {
		if (handleList == null) {
			handleList = new Vector<>();
			PlayerLogger.i(TAG, "JPlayer.init" );
			JPlayer.init();
		} else {
			if(handleList.size() <= 0) {
				JPlayer.init();
			}
		}
	}


	//! 音量控制
	public void  setVolume( float volume){
		if(mPlayer == null || mPlayerId == 0) return;
		PlayerLogger.i(TAG, mPlayerId,"JPlayer.setAudioVolume volume="+volume);
		JPlayer.setAudioVolume(mPlayerId, volume);
	}

	//!  得到音量
	//! \return 音量值
	public float  getVolume(){
		// -1.0f is the sentinel for "no handle".
		if(mPlayer == null || mPlayerId == 0) return -1.0f;
		return JPlayer.getAudioVolume(mPlayerId);
	}

	public void setPlayBackRate(float rate){
		if(mPlayer == null || mPlayerId == 0) return;
		// Unlike its neighbours, this log line omits the player id.
		PlayerLogger.i(TAG, "JPlayer.setPlayBackRate rate="+rate);
		mPlayer.setPlayBackRate(mPlayerId, rate);
	}

	/**
	 * Sends this instance's id together with the caller's array of other ids and the forceStop
	 * flag.
	 */
	public int stopCache(long[] playerIds, int forceStop) {
		if(mPlayer == null || mPlayerId == 0) return -1;
		PlayerLogger.i(TAG, mPlayerId,"JPlayer.stopCache forceStop="+forceStop);
		return	JPlayer.stopCache(mPlayerId, playerIds, forceStop);
	}

	public int resumeCache(){
		if(mPlayer == null || mPlayerId == 0) return -1;
		PlayerLogger.i(TAG, mPlayerId,"JPlayer.resumeCache");
		return	JPlayer.resumeCache(mPlayerId);
	}

	public int initRecorder(String recordFile, String format, RecordConfig recordConfig){
		if(mPlayer == null || mPlayerId == 0) return -1;
		PlayerLogger.i(TAG, mPlayerId,"JPlayer.initRecorder filePath="+recordFile+" fmt="+format+" config="+recordConfig);
		return mPlayer.initRecorder(mPlayerId, recordFile, format, recordConfig);
	}

	public int  startRecorder(){
		if(mPlayer == null || mPlayerId == 0) return -1;
		PlayerLogger.i(TAG, mPlayerId,"JPlayer.startRecorder");
		return mPlayer.startRecorder(mPlayerId);
	}

	public int stopRecorder(){
		if(mPlayer == null || mPlayerId == 0) return -1;
		PlayerLogger.i(TAG, mPlayerId,"JPlayer.stopRecorder");
		return mPlayer.stopRecorder(mPlayerId);
	}

	/**
	 * Returns -1 when there is no handle but 0 when the native call throws, so callers can tell
	 * the two cases apart.
	 */
	public int getAudioVolumeHeight(){
		if(mPlayer == null || mPlayerId == 0) return -1;

		try {
			return mPlayer.getAudioVolumeHeight(mPlayerId);
		}catch (Throwable e){
			return 0;
		}
	}

	public String getHwDecoderName(){
		// Returns an empty string both for no handle and for any native failure.
		if(mPlayer == null || mPlayerId == 0) return "";
		try {
			return JPlayer.getHwDecoderName(mPlayerId);
		}catch (Throwable e){
			return "";
		}
	}

	public void setTransport( int transport){
		if(mPlayer == null || mPlayerId == 0) return;
		// Failures are swallowed silently, so a caller gets no signal that the transport was not
		// applied.
		try {
			PlayerLogger.i(TAG, mPlayerId, "JPlayer.setTransport protocol=" + transport);
			JPlayer.setTransport(mPlayerId, transport);
		}catch (Throwable e){
		}
	}

	/**
	 * Writes to the playerid argument and maps any native Throwable to -1, the same value used for
	 * "no handle".
	 */
	public int writeStream(long playerid, int streamType, long pts, int bufferSize, long flag, long duration, int motion_vector , long filepos){
		if(mPlayer == null || mPlayerId == 0) return -1;
        try {
            return JPlayer.writeStream(playerid, streamType, pts, bufferSize, flag, duration, motion_vector, filepos);
        }catch (Throwable e){
            return -1;
        }
	}

    /**
     * Returns 0 both when no handle is held and on failure, so 0 alone does not show whether a
     * sync value was read.
     */
    public int getAVSync(long playerid){
        if(mPlayer == null || mPlayerId == 0) return 0;
        try {
            return JPlayer.getAVSync(playerid);
        }catch (Throwable e){
            return 0;
        }
    }

	public void setReferer(long playerId, String referer){
		if(mPlayer == null || mPlayerId == 0) return ;

		// Native errors are silently discarded.
		try{
			mPlayer.setReferer(playerId, referer);
		}catch(Throwable e){
		}

	}

	public void setHttpHeader(long playerId, String httpHeader){
		if(mPlayer == null || mPlayerId == 0) return ;
		try{
			mPlayer.setHttpHeader(playerId, httpHeader);
		}catch (Throwable e){
			e.printStackTrace();
		}

	}

	/**
	 * A non-zero isAnalyseSei uses the plain call with value only; zero uses the Ex variant with 0
	 * passed explicitly. For example, (id, 5, 1) calls enableAnalyzeSei(id, 5), while (id, 5, 0)
	 * calls enableAnalyzeSeiEx(id, 5, 0).
	 */
	public void enableAnalyzeSei(long playerId, int value, int isAnalyseSei){
		if(mPlayer == null || mPlayerId == 0) return;
		try {
			if (isAnalyseSei != 0) {
				mPlayer.enableAnalyzeSei(playerId, value);
			} else {
				mPlayer.enableAnalyzeSeiEx(playerId, value, isAnalyseSei);
			}
		}catch (Throwable e){
		}
	}

	public void enableBufferingLogic(long playerId, int bufferSize){
		if(mPlayer == null || mPlayerId == 0) return;
		try{
			// bufferSize is passed through unchanged, and any native error is discarded.
			mPlayer.enableBufferingLogic(playerId, bufferSize);
		}catch (Throwable e){
		}
	}

	/**
	 * Unlike most setters here, nothing is logged, and any native error is dropped without a
	 * trace.
	 */
	public void setDecryptKey(long playerId, String key, int length){
		if(mPlayer == null || mPlayerId == 0) return;
		try{
			mPlayer.setDecryptKey(playerId,key,length);
		}catch(Throwable e){
		}
	}
}
