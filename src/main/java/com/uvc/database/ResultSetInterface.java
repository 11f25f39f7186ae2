package com.uvc.database;

import java.util.Date;

/** Rows returned by a query; columns are numbered from 0. */
public interface ResultSetInterface
{
    boolean moveNext();

    void close();

    long getLong(int column);

    short getShort(int column);

    float getFloat(int column);

    boolean getBoolean(int column);

    String getString(int column);

    String getStringNoNull(int column);

    Date getDate(int column);

    Date getUTCDate(int column);
}
