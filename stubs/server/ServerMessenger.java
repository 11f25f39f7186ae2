// Replaces the instant-messenger module: messages are stored in the Message table of the server
// database, and the user directory is the Users table.
package server;

import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.MessengerModuleInterface;

import java.util.ArrayList;
import java.util.List;

class ServerMessenger implements MessengerModuleInterface
{
    private final ServerPool pool;

    ServerMessenger(ServerPool pool)
    {
        this.pool = pool;
    }

    public UserInfoData[] getUserInfoData(UserInfoType type)
    {
        List<UserInfoData> users = new ArrayList<UserInfoData>();
        RemoteProcedureInterface rp = pool.getRemoteProcedure("TS_SelectUsers", 0, null);
        if (rp.executeQuery(false)) {
            while (rp.moveNext()) {
                String first = rp.getStringNoNull(2);
                String last = rp.getStringNoNull(3);
                users.add(new UserInfoData(rp.getShort(5), (int)rp.getLong(0), rp.getStringNoNull(1), first, last,
                        rp.getStringNoNull(4), (int)rp.getLong(6), (first + " " + last).trim(), (int)rp.getLong(7), 0));
            }
        }
        rp.close();
        return users.toArray(new UserInfoData[0]);
    }

    public void sendMessageCmd(int toUserCode, int messageKind, MessageType type, MessageStatus status, String subject,
            String body, Object attachments, int flags, boolean store)
    {
        RemoteProcedureInterface rp = pool.getRemoteProcedure("TS_SendMessage", 8, null);
        rp.setParamValue(0, pool.getUserIDCode());
        rp.setParamValue(1, toUserCode);
        rp.setParamValue(2, messageKind);
        rp.setParamValue(3, type == null ? null : type.name());
        rp.setParamValue(4, status == null ? null : status.name());
        rp.setParamValue(5, subject);
        rp.setParamValue(6, body);
        rp.setParamValue(7, flags);
        rp.execute();
    }
}
