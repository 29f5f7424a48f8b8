package com.qihoo.dr.camera;

import com.qihoo.dr.pojo.Camera;

public final class CameraStatus extends Camera {

    public boolean recording;

    /**
     * Defaults to false until a holder sets it.
     */
    public boolean connected = false;

    /**
     * The live stream's state, "on" unless the camera says otherwise.
     */
    public String streamState;

}
