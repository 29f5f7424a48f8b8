/*
 * Declares PlayerListener, an interface with no methods.
 */
package com.qihoo.dr.utils.player;

public interface PlayerListener {

}
