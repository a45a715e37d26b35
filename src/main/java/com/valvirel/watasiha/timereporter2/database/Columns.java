/*
 * Shared column names and SQL type suffixes; each suffix starts with a space, so NAME + TEXT
 * yields "name text" in a column definition.
 */
package com.valvirel.watasiha.timereporter2.database;

class Columns {
    static final String
            NAME = "name",
            TEXT = " text",
            MEMO = "memo",
            ID = "id",
            INTEGER = " integer",
            DAY_OF_WEEK = "day_of_week",
            ENABLED = "enabled",
            START_MINUTE = "start_minute",
            END_MINUTE = "end_minute",
            INTERVAL_MINUTE = "interval_minute";
}
