/*
 * Declares a final class that has no fields or methods.
 */
package com.qihoo.dr.task;

public final class FirmwareUploader {

}
