/*
 * Declares an empty final class with no fields or methods.
 */
package com.qihoo.dr.connector.j511.parser;

public final class EmptyHolder {
}
