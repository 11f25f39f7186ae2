package com.uvc.database;

/** A named procedure run on the server; after executeQuery its rows are read through the same object. */
public interface RemoteProcedureInterface extends ParamInterface, ResultSetInterface
{
    /** Runs the procedure; false on failure. */
    boolean executeQuery(boolean cached);

    /** Runs a procedure that writes; returns the update count, or -1 on error. */
    int execute();
}
