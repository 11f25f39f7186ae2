/*
 * Describes one directory user with login name, first, last and full names, email, access type and
 * two optional colours. getFullName picks the best display name available, while toString shows
 * the login name.
 */
package com.uvc.data;

import java.awt.Color;
import javax.swing.Icon;

/**
 * One user of the directory: code, names, access and colours.
 */
public class UserInfoData implements Cloneable {

    private int accessType;
    private int userCode;
    private String name;
    private String firstName;
    private String lastName;
    private String email;
    private int colorRgb;
    private String fullName;
    private int textColorRgb;

    /** colorRgb / textColorRgb 0 = none; flags are not kept. */
    public UserInfoData(int accessType, int userCode, String name, String firstName, String lastName, String email,
            int colorRgb, String fullName, int textColorRgb, int flags) {
        this.accessType = accessType;
        this.userCode = userCode;
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.colorRgb = colorRgb;
        this.fullName = fullName;
        this.textColorRgb = textColorRgb;
    }

    public UserInfoData(UserInfoData other) {
        // flags is passed as 0 because the object does not keep it.
        this(other.accessType, other.userCode, other.name, other.firstName, other.lastName, other.email,
                other.colorRgb, other.fullName, other.textColorRgb, 0);
    }

    /**
     * super.clone copies every field, and all are primitives or immutable Strings, so the clone
     * shares nothing changeable; InternalError cannot occur because the class implements
     * Cloneable.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public int getUserCode() {
        return userCode;
    }

    /** Low 4 bits: 0 none, 1 read, 2 full. */
    public int getAccessType() {
        return accessType;
    }

    public String getEmail() {
        return email;
    }

    /** The full name, else first and last name, else the login name. */
    public String getFullName() {
        // An empty fullName counts as missing. With fullName empty, a first name set and lastName
        // null, the result is the first name alone, since the trailing space is trimmed; if both
        // names are empty or null, the login name is returned.
        if (fullName != null && fullName.length() > 0) {
            return fullName;
        }
        String first = firstName == null ? "" : firstName;
        String last = lastName == null ? "" : lastName;
        String both = (first + " " + last).trim();
        return both.length() > 0 ? both : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** No picture is kept for a user. */
    public Icon getIcon() {
        return null;
    }

    public Color getColor() {
        // An RGB of 0 means no colour and yields null.
        return colorRgb == 0 ? null : new Color(colorRgb);
    }

    public Color getTextColor() {
        return textColorRgb == 0 ? null : new Color(textColorRgb);
    }

    public String toString() {
        return name;
    }
}
