// Replaces a named remote procedure call of the groupware server: runs the procedure's SQL from
// procedures.sql on the embedded H2 database of ServerPool and buffers the rows of its last SELECT.
package server;

import com.uvc.database.RemoteProcedureInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ServerProcedure implements RemoteProcedureInterface
{
    private final ServerPool pool;
    private final String name;
    private Object[] params;
    private List<Object[]> rows = new ArrayList<Object[]>();
    private int row = -1;

    ServerProcedure(ServerPool pool, String name, int paramCount)
    {
        this.pool = pool;
        this.name = name;
        this.params = new Object[paramCount];
    }

    private void set(int index, Object value)
    {
        if (index >= params.length) params = java.util.Arrays.copyOf(params, index + 1);
        params[index] = value;
    }

    public void setParamValue(int index, int value) { set(index, value); }

    public void setParamValue(int index, short value) { set(index, value); }

    public void setParamValue(int index, float value) { set(index, value); }

    public void setParamValue(int index, boolean value) { set(index, value); }

    public void setParamValue(int index, String value) { set(index, value); }

    public void setParamValue(int index, Date value, boolean utc)
    {
        set(index, value == null ? null
                : LocalDateTime.ofInstant(value.toInstant(), utc ? ZoneOffset.UTC : ZoneId.systemDefault()));
    }

    public boolean executeQuery(boolean cached)
    {
        return execute() >= 0;
    }

    /** Runs every statement of the procedure in one transaction; the count of the last one, or -1 on error. */
    public int execute()
    {
        rows = new ArrayList<Object[]>();
        row = -1;
        Connection conn = pool.getConnection();
        synchronized (conn) {
            try {
                int count = 0;
                conn.setAutoCommit(false);
                try {
                    for (String sql : pool.getProcedure(name)) {
                        try (PreparedStatement ps = conn.prepareStatement(sql)) {
                            int n = ps.getParameterMetaData().getParameterCount();
                            for (int i = 0; i < n; i++) ps.setObject(i + 1, i < params.length ? params[i] : null);
                            if (ps.execute()) {
                                rows = readRows(ps.getResultSet());
                                count = rows.size();
                            } else {
                                count = ps.getUpdateCount();
                            }
                        }
                    }
                    conn.commit();
                } catch (SQLException | RuntimeException e) {
                    conn.rollback();
                    throw e;
                } finally {
                    conn.setAutoCommit(true);
                }
                return count;
            } catch (Exception e) {
                System.err.println("Procedure " + name + " failed: " + e);
                rows = new ArrayList<Object[]>();
                return -1;
            }
        }
    }

    private static List<Object[]> readRows(ResultSet rs) throws SQLException
    {
        List<Object[]> list = new ArrayList<Object[]>();
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        while (rs.next()) {
            Object[] r = new Object[n];
            for (int i = 0; i < n; i++) {
                r[i] = md.getColumnType(i + 1) == Types.TIMESTAMP ? rs.getObject(i + 1, LocalDateTime.class) : rs.getObject(i + 1);
            }
            list.add(r);
        }
        rs.close();
        return list;
    }

    public boolean moveNext()
    {
        if (row + 1 >= rows.size()) {
            row = rows.size();
            return false;
        }
        row++;
        return true;
    }

    public void close()
    {
        rows = new ArrayList<Object[]>();
        row = -1;
    }

    private Object value(int column)
    {
        return rows.get(row)[column];
    }

    public long getLong(int column)
    {
        Object v = value(column);
        if (v == null) return 0;
        if (v instanceof Boolean) return ((Boolean)v) ? 1 : 0;
        if (v instanceof Number) return ((Number)v).longValue();
        return Long.parseLong(v.toString().trim());
    }

    public short getShort(int column)
    {
        return (short)getLong(column);
    }

    public float getFloat(int column)
    {
        Object v = value(column);
        if (v == null) return 0;
        if (v instanceof Number) return ((Number)v).floatValue();
        return Float.parseFloat(v.toString().trim());
    }

    public boolean getBoolean(int column)
    {
        Object v = value(column);
        if (v instanceof Boolean) return (Boolean)v;
        return getLong(column) != 0;
    }

    public String getString(int column)
    {
        Object v = value(column);
        return v == null ? null : v.toString();
    }

    public String getStringNoNull(int column)
    {
        Object v = value(column);
        return v == null ? "" : v.toString();
    }

    private Date date(int column, ZoneId zone)
    {
        Object v = value(column);
        if (v == null) return null;
        if (v instanceof LocalDateTime) return Date.from(((LocalDateTime)v).atZone(zone).toInstant());
        return (Date)v;
    }

    /** A date of the local wall clock. */
    public Date getDate(int column)
    {
        return date(column, ZoneId.systemDefault());
    }

    /** A date stored as UTC wall clock. */
    public Date getUTCDate(int column)
    {
        return date(column, ZoneOffset.UTC);
    }
}
