/*
 * Maps a MediaEditorTpye to an output width, height and code rate. TYPE_480P gives 848x480 at
 * 419430. Any other value, including TYPE_720P and null, gives 1280x720 at 629145.
 */
package com.qihoo.dr.player;

import com.qihoo.dr.utils.DRLog;

public final class  MediaEditorParams {

  public int outWidth;
  public int outHeight;
  public int codeRate;

  public static MediaEditorParams getMediaEditorParams(MediaEditorTpye tpye) {
    MediaEditorParams ret = new MediaEditorParams();
    if (MediaEditorTpye.TYPE_480P == tpye) {
      ret.outWidth = 848;
      ret.outHeight = 480;
      ret.codeRate = 419430;
    } else {
      ret.outWidth = 1280;
      ret.outHeight = 720;
      ret.codeRate = 629145;
    }
    if (DRLog.isPrintLog()) {
      DRLog.d("MediaEditorParams", "getMediaEditorParams ret.outWidth = " + ret.outWidth);
      DRLog.d("MediaEditorParams", "getMediaEditorParams ret.outHeight = " + ret.outHeight);
      DRLog.d("MediaEditorParams", "getMediaEditorParams ret.codeRate = " + ret.codeRate);
    }
    return ret;
  }

  /**
   * Package-private, so only code in com.qihoo.dr.player can name these presets.
   */
  enum MediaEditorTpye {
    TYPE_480P,
    TYPE_720P
  }

}
