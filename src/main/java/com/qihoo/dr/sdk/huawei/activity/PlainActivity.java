/*
 * Adds nothing to BaseActivity and gives callers a concrete base screen.
 */
package com.qihoo.dr.sdk.huawei.activity;

public class PlainActivity extends BaseActivity {
}
