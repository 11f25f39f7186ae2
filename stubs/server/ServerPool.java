// Replaces the groupware server (its connection pool and remote procedures) with an embedded H2
// database: the schema and seed come from schema.sql, the named procedures from procedures.sql.
package server;

import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.BrowserInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerPool implements GlobalPoolInterface
{
    private final Connection connection;
    private final Map<String, List<String>> procedures = new HashMap<String, List<String>>();
    private final ServerMessenger messenger = new ServerMessenger(this);
    private final OutboxMailClient mailClient = new OutboxMailClient();
    private int userCode;

    /** Opens (or creates, with schema and seed) the database in dbFile. */
    public ServerPool(String dbFile)
    {
        try {
            connection = DriverManager.getConnection("jdbc:h2:file:" + new File(dbFile).getAbsolutePath());
            try (Statement st = connection.createStatement()) {
                // The server clock is UTC.
                st.execute("SET TIME ZONE 'UTC'");
                ResultSet rs = st.executeQuery(
                        "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = 'USERS'");
                rs.next();
                if (rs.getInt(1) == 0) {
                    for (String sql : parse(read("schema.sql")).get("")) st.execute(sql);
                }
            }
            procedures.putAll(parse(read("procedures.sql")));
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("Cannot open the task database " + dbFile + ": " + e, e);
        }
    }

    private static String read(String resource) throws IOException
    {
        try (InputStream in = ServerPool.class.getResourceAsStream(resource)) {
            if (in == null) throw new IOException("missing resource server/" + resource);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Splits a script into statements ending with ';' at the end of a line, grouped under their "-- @proc NAME" ("" before any). */
    private static Map<String, List<String>> parse(String script)
    {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        String current = "";
        StringBuilder sql = new StringBuilder();
        for (String line : script.split("\r?\n")) {
            String t = line.trim();
            if (t.startsWith("-- @proc ")) {
                current = t.substring(9).trim();
                continue;
            }
            if (t.startsWith("--") || (t.isEmpty() && sql.length() == 0)) continue;
            sql.append(line).append('\n');
            if (t.endsWith(";")) {
                String s = sql.toString().trim();
                if (!map.containsKey(current)) {
                    map.put(current, new ArrayList<String>());
                }
                map.get(current).add(s.substring(0, s.length() - 1));
                sql.setLength(0);
            }
        }
        return map;
    }

    Connection getConnection()
    {
        return connection;
    }

    /** The statements of the procedure. */
    List<String> getProcedure(String name)
    {
        List<String> p = procedures.get(name);
        if (p == null) throw new IllegalArgumentException("unknown procedure " + name);
        return p;
    }

    /** Logs the named user in; false if there is no such user. */
    public boolean login(String userName)
    {
        synchronized (connection) {
            try (PreparedStatement ps = connection.prepareStatement("SELECT UserCode FROM Users WHERE Name = ?")) {
                ps.setString(1, userName);
                ResultSet rs = ps.executeQuery();
                if (!rs.next()) return false;
                userCode = rs.getInt(1);
                // @LOGIN: the logged-in user, who has full access to his own tasks (procedures.sql).
                try (PreparedStatement set = connection.prepareStatement("SET @LOGIN = ?")) {
                    set.setInt(1, userCode);
                    set.execute();
                }
                return true;
            } catch (SQLException e) {
                return false;
            }
        }
    }

    public void close()
    {
        try {
            connection.close();
        } catch (SQLException e) {
            // already closed
        }
    }

    public int getUserIDCode()
    {
        return userCode;
    }

    /** The server time (UTC wall clock) as a local time. */
    public Calendar convertServerTimeToLocalTime(Date serverTime)
    {
        Calendar cal = Calendar.getInstance();
        if (serverTime == null) {
            cal.setTimeInMillis(0);
            return cal;
        }
        LocalDateTime utc = LocalDateTime.ofInstant(serverTime.toInstant(), ZoneId.systemDefault());
        cal.setTime(Date.from(utc.toInstant(ZoneOffset.UTC)));
        return cal;
    }

    public RemoteProcedureInterface getRemoteProcedure(String name, int paramCount, Object context)
    {
        return new ServerProcedure(this, name, paramCount);
    }

    public boolean isDisconnected()
    {
        try {
            return connection.isClosed();
        } catch (SQLException e) {
            return true;
        }
    }

    public MessengerModuleInterface getMessenger()
    {
        return messenger;
    }

    public BrowserInterface getMailClient()
    {
        return mailClient;
    }
}
