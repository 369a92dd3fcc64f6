/*
 * Holds the CREATE TABLE statements that DbHelper runs; "if not exists" lets each one run again on
 * an existing database without error.
 */
package com.callevel.eduhadoop.db;

public final class DBScript {

    /**
     * 搜索历史表
     */
    public static final String CREATE_TABLE_SEARCH_HIS = "create table if not exists search_his "
            + "(id integer primary key ,key text ,uid integer ,type integer )";

    /**
     * DBAdapter reads, updates and deletes rows of this table by the uid column; id is only the
     * primary key.
     */
    public static final String CREATE_TABLE_AUTH = "create table if not exists auth "
            + "(id integer primary key ,uid integer ,homeids text ,moreids text ,data text )";

}
