package common.fields;

import java.util.ArrayList;
import java.util.List;

import com.uvc.data.ContactInfoData;

/**
 * The display fields of a list item, kept by id, with a flag that tells whether they were loaded.
 */
public class FieldList {

    protected List items = new ArrayList();
    protected boolean loaded;

    /** Replaces all entries; the list counts as loaded from now on. */
    public void setItems(List fields) {
        items = new ArrayList(fields);
        loaded = true;
    }

    /** The entry with this id, or null. */
    public FieldEntry getField(int id) {
        for (Object o : items) {
            FieldEntry entry = (FieldEntry) o;
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }

    /** Sets the value of the entry with this id; with no entry yet, one is created. */
    public void setFieldValue(int id, String value) {
        FieldEntry entry = getField(id);
        if (entry == null) {
            items.add(new FieldEntry(id, value));
        } else {
            entry.setValue(value);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Parses a contact-links string "ids\rfolders\rnames" (ids and folders separated by ',',
     * names by ';') into contacts. null or empty gives an empty array.
     */
    public static ContactInfoData[] parseList(String links) {
        if (links == null || links.length() == 0) {
            return new ContactInfoData[0];
        }
        String[] parts = links.split("\r", -1);
        String[] ids = parts[0].length() == 0 ? new String[0] : parts[0].split(",");
        String[] folders = parts.length > 1 ? parts[1].split(",") : new String[0];
        String[] names = parts.length > 2 ? parts[2].split(";") : new String[0];
        ContactInfoData[] contacts = new ContactInfoData[ids.length];
        for (int i = 0; i < ids.length; i++) {
            int folder = i < folders.length && folders[i].trim().length() > 0 ? Integer.parseInt(folders[i].trim()) : 0;
            String name = i < names.length ? names[i] : "";
            contacts[i] = new ContactInfoData(Integer.parseInt(ids[i].trim()), folder, name);
        }
        return contacts;
    }
}
