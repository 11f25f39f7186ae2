package common;

/**
 * One custom field of a template: its name and the value of the current task (null = no value).
 */
public class CustomField {

    public String name;
    private String value;

    public CustomField(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
