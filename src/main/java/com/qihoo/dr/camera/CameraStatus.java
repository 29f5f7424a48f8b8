package com.qihoo.dr.camera;

import com.qihoo.dr.pojo.Camera;

public final class CameraStatus extends Camera {

    public boolean recording;

    /**
     * Defaults to false until a holder sets it.
     */
    public boolean connected = false;

}
