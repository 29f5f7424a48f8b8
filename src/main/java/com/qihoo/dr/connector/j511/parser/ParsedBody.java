/*
 * Holds one public FileInfoResponse field, named list, and has no behaviour.
 */
package com.qihoo.dr.connector.j511.parser;

import com.qihoo.dr.connector.j511.model.FileInfoResponse;

/**
 * File info response。
 */
public final class ParsedBody {
    public FileInfoResponse list;
}
