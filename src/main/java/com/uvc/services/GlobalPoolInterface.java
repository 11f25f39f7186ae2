package com.uvc.services;

import com.uvc.database.RemoteProcedureInterface;

import java.util.Calendar;
import java.util.Date;

/** The session's connection to the server. */
public interface GlobalPoolInterface
{
    /** Code of the logged-in user. */
    int getUserIDCode();

    /** Never null; a null date gives a calendar at the epoch. */
    Calendar convertServerTimeToLocalTime(Date serverTime);

    /** A fresh handle for the named procedure; context is unused and may be null. */
    RemoteProcedureInterface getRemoteProcedure(String name, int paramCount, Object context);

    boolean isDisconnected();
}
