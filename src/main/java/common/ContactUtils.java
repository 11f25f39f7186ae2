/*
 * Lets the user pick address-book contacts and encodes them for storage and display. An instance
 * is given the current contacts by setup; showDialog then loads the user's contacts from the
 * server, preselects those whose contact code matches, and blocks until the modal dialog closes.
 * OK stores the selection and sets the flag read through isLoaded and getContacts. The static
 * helpers build the link string and a comma-separated code list, and fill a scroll pane with one
 * blue link button per contact whose action command carries folder and id.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import com.uvc.core.AbstractApplication;
import com.uvc.data.ContactInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.AddressBookModuleInterface;
import com.uvc.services.GlobalPoolInterface;

import shared.ResizableScrollPane;

/**
 * The "link contacts" dialog (the address-book contacts of a user), and helpers that turn
 * contacts into the link strings a record keeps and show them as link buttons.
 * Link string: ids (',') \r folders (',') \r names (';').
 */
public class ContactUtils {

    private final Window parentFrame;
    private final GlobalPoolInterface pool;
    private final int userCode;
    /**
     * Never null after construction or setup, so the preselection loop can iterate it directly.
     */
    private ContactInfoData[] current = new ContactInfoData[0];
    /**
     * Stays null until OK is pressed; Cancel changes neither this nor loaded, so an earlier
     * confirmed choice survives a later cancelled dialog.
     */
    private ContactInfoData[] chosen;
    private boolean loaded;

    public ContactUtils(Window parentFrame, boolean ignored, GlobalPoolInterface pool, int userCode, AbstractApplication app) {
        this.parentFrame = parentFrame;
        this.pool = pool;
        this.userCode = userCode;
    }

    /** The contacts linked now, preselected in the dialog. */
    public void setup(int moduleType, int recordCode, ContactInfoData[] current) {
        // A null array is replaced by an empty one; moduleType and recordCode are not kept.
        this.current = current == null ? new ContactInfoData[0] : current;
    }

    /** Shows the dialog (modal) and runs onClose once it is closed. */
    public void showDialog(JRootPane parent, Runnable onClose, boolean ignored) {
        List<ContactInfoData> all = loadContacts();
        final JList<ContactInfoData> list = new JList<ContactInfoData>(all.toArray(new ContactInfoData[all.size()]));
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Each loaded contact is compared by code with every current contact; a current contact
        // missing from the loaded list simply stays unselected.
        for (int i = 0; i < all.size(); i++) {
            for (ContactInfoData c : current) {
                if (c.getContactCode() == all.get(i).getContactCode()) {
                    list.addSelectionInterval(i, i);
                }
            }
        }
        final JDialog dialog = new JDialog(parentFrame, "Contacts", JDialog.DEFAULT_MODALITY_TYPE);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List<ContactInfoData> sel = list.getSelectedValuesList();
                chosen = sel.toArray(new ContactInfoData[sel.size()]);
                loaded = true;
                dialog.dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.setSize(320, 360);
        dialog.setLocationRelativeTo(parent != null ? parent : parentFrame);
        // The dialog is modal, so setVisible blocks until OK or Cancel disposes it; onClose
        // therefore runs after the result fields are set, whichever button closed it.
        dialog.setVisible(true);
        onClose.run();
    }

    private List<ContactInfoData> loadContacts() {
        List<ContactInfoData> all = new ArrayList<ContactInfoData>();
        // One parameter, the user code. Each row supplies the contact code in column 0 and columns
        // 1 to 4 in order, with 0 as the second constructor argument.
        RemoteProcedureInterface rp = pool.getRemoteProcedure("TS_SelectContacts", 1, null);
        rp.setParamValue(0, userCode);
        // When the query fails, the list stays empty and the dialog opens with nothing to choose.
        if (rp.executeQuery(false)) {
            while (rp.moveNext()) {
                all.add(new ContactInfoData((int) rp.getLong(0), 0, rp.getStringNoNull(1), rp.getString(2),
                        rp.getString(3), rp.getString(4)));
            }
            rp.close();
        }
        return all;
    }

    /** True once the user confirmed the dialog. */
    public boolean isLoaded() {
        return loaded;
    }

    public ContactInfoData[] getContacts() {
        return chosen;
    }

    /** The link string of the contacts; "" for none. */
    public static String getContactLinks(ContactInfoData[] contacts) {
        if (contacts == null || contacts.length == 0) {
            return "";
        }
        StringBuilder ids = new StringBuilder();
        StringBuilder folders = new StringBuilder();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < contacts.length; i++) {
            if (i > 0) {
                ids.append(',');
                folders.append(',');
                names.append(';');
            }
            ids.append(contacts[i].getContactCode());
            folders.append(contacts[i].getFolderCode());
            // Semicolons inside a name become commas, because ';' separates names, and a null name
            // is stored as empty. Example: contacts 5 (folder 2, "A") and 9 (folder 0, "B;C") give
            // "5,9", CR, "2,0", CR, "A;B,C".
            names.append(contacts[i].getName() == null ? "" : contacts[i].getName().replace(";", ","));
        }
        return ids + "\r" + folders + "\r" + names;
    }

    /** The contact codes, comma separated; "" for none, null when contacts is null. */
    public static String getContactCodes(ContactInfoData[] contacts, boolean assigning) {
        // The assigning flag does not affect the result.
        if (contacts == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < contacts.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(contacts[i].getContactCode());
        }
        return sb.toString();
    }

    /** Fills pane with one link button per contact of the link string. */
    public static void showContacts(ResizableScrollPane pane, String contactLinks, AddressBookModuleInterface ab) {
        // The string is turned into contacts by FieldList.parseList, and the array overload then
        // builds the buttons.
        showContacts(pane, common.fields.FieldList.parseList(contactLinks), ab);
    }

    /** Fills pane with one link button per contact. */
    public static void showContacts(ResizableScrollPane pane, ContactInfoData[] contacts, AddressBookModuleInterface ab) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
        panel.setOpaque(false);
        ContactActionHandler handler = new ContactActionHandler(ab);
        // A null array leaves an empty panel, which still replaces the pane's current view.
        if (contacts != null) {
            for (ContactInfoData c : contacts) {
                JButton link = new JButton(c.getName());
                link.setBorderPainted(false);
                link.setContentAreaFilled(false);
                link.setFocusPainted(false);
                link.setMargin(new java.awt.Insets(0, 0, 0, 0));
                link.setForeground(Color.blue.darker());
                link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                // ContactActionHandler strips the "ContactAction" prefix and shows the rest with
                // ';' turned into '/', e.g. "2/9" for folder 2, contact 9.
                link.setActionCommand("ContactAction" + c.getFolderCode() + ";" + c.getContactCode());
                link.addActionListener(handler);
                panel.add(link);
            }
        }
        pane.setViewportView(panel);
        pane.revalidate();
        // The repaint is posted to the event queue so that it follows the layout pass requested by
        // revalidate.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pane.repaint();
            }
        });
    }
}
