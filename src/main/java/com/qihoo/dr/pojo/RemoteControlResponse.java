/*
 * Holds the action a remote-control reply reports, plus a URI that starts as an empty string
 * rather than null.
 */
package com.qihoo.dr.pojo;

public final class RemoteControlResponse extends ErrorResponse {

    public RemoteControlAction action;

    // or empty
    private String uri = "";

    @Override
    public final String toString() {
        return "RemoteControlResponse [action=" + action + ", uri=" + uri + "]";
    }
}
