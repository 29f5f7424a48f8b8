/*
 * ArrayDeque of Strings adding nothing; like ArrayDeque, it rejects null elements.
 */
package com.qihoo.dr.connector.j511.connectivity;

import java.util.ArrayDeque;

public class CmdQueue extends ArrayDeque<String> {
}
