package com.qihoo.dr.pojo;

/**
 * 标记接口：实现该接口的bean类不参与混淆
 */

public interface INoProguard {
}
