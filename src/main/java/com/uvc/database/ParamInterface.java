package com.uvc.database;

import java.util.Date;

/** Parameters of a remote procedure; numbered from 0. */
public interface ParamInterface
{
    void setParamValue(int index, int value);

    void setParamValue(int index, short value);

    void setParamValue(int index, float value);

    void setParamValue(int index, boolean value);

    void setParamValue(int index, String value);

    /** utc: the date is written as UTC wall clock. */
    void setParamValue(int index, Date value, boolean utc);
}
