package common;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

import com.uvc.services.AddressBookModuleInterface;

/**
 * Opens the contact of a link button; its command is "ContactAction" + folder + ";" + id.
 */
public class ContactActionHandler implements ActionListener {

    private final AddressBookModuleInterface addressBook;

    public ContactActionHandler(AddressBookModuleInterface addressBook) {
        this.addressBook = addressBook;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command == null || !command.startsWith("ContactAction")) {
            return;
        }
        String[] parts = command.substring("ContactAction".length()).split(";");
        int folder;
        int id;
        try {
            folder = Integer.parseInt(parts[0].trim());
            id = Integer.parseInt(parts[1].trim());
        } catch (RuntimeException ex) {
            return;
        }
        // There is no address-book window here: the contact is shown in a message.
        String name = e.getSource() instanceof AbstractButton ? ((AbstractButton) e.getSource()).getText() : "";
        JOptionPane.showMessageDialog(e.getSource() instanceof Component ? (Component) e.getSource() : null,
                name + " (" + folder + "/" + id + ")", "Contact", JOptionPane.INFORMATION_MESSAGE);
    }
}
