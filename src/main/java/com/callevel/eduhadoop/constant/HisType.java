/*
 * Holds two integer type codes, 1 and 2, kept as separate constants.
 */
package com.callevel.eduhadoop.constant;

public class HisType {

    public static final int NEWSTYPE = 1;//最新的type

    public static final int NOTICETYPE = 2;//通知的type
}
