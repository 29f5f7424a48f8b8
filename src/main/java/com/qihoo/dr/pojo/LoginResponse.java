/*
 * Holds a login reply. No field is annotated, so Gson fills each one from the JSON key spelled
 * exactly like it, such as btStatus, camId or session.
 */
package com.qihoo.dr.pojo;

public final class LoginResponse extends ErrorResponse {

    private String loginStatus;

    private String hwVer;

    public String model;

    public String pn;

    public String camId;

    public String camName;

    public String mac;

    public String session;

    public String mode;

    public String fwVer;

    // BT
    public String btStatus;

    public String reserved;

    @Override
    public final String toString() {
        // Some labels differ from the field names (MAC, bt_status), and reserved is left out of
        // this text.
        return "LoginResponse [loginStatus=" + loginStatus + ", hwVer=" + hwVer + ", fwVer=" + fwVer + ", model="
                + model + ", pn=" + pn + ", camId=" + camId + ", camName=" + camName + ", MAC=" + mac + ", " +
                "session=" + session + ", mode=" + mode + ", resultStatus=" + resultStatus + ", bt_status=" + btStatus
                + "]";
    }
}
