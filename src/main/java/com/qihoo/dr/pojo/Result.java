/*
 * Two outcomes, which Gson matches by constant name, for example "Result_OK".
 */
package com.qihoo.dr.pojo;

public enum Result {
    Result_OK, Result_Fail
}
