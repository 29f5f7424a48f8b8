/*
 * Holds the single mutable port number, 9090 by default, for communication.
 */
package com.qihoo.dr.connector.cam511;

/**
 * 通信端口
 */
public final class PortConfig {
    public static int port = 9090;
}
