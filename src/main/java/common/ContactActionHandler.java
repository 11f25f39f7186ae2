package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

import com.uvc.services.AddressBookModuleInterface;

/**
 * Opens the contact of a link button; its command is "ContactAction" + folder + ";" + id.
 */
public class ContactActionHandler implements ActionListener {

    public ContactActionHandler(AddressBookModuleInterface addressBook) {
    }

    public void actionPerformed(ActionEvent e) {
        // There is no address-book window here: the contact is shown in a message.
        AbstractButton link = (AbstractButton) e.getSource();
        String codes = e.getActionCommand().substring("ContactAction".length()).replace(';', '/');
        JOptionPane.showMessageDialog(link, link.getText() + " (" + codes + ")", "Contact",
                JOptionPane.INFORMATION_MESSAGE);
    }
}
