package com.zalsalin.statistics.database.table;

/**
 * 日志表的一行
 */
public abstract class BaseTable {
}
