package shared.attach;

import java.io.File;

/**
 * One file attached to a record: its shown name and the file it refers to.
 */
public class AttachmentInfo {

    private final String name;
    private final String path;

    public AttachmentInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public AttachmentInfo(File file) {
        this(file.getName(), file.getAbsolutePath());
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /** The file size in bytes, -1 when the file is missing. */
    public long getSize() {
        File f = new File(path);
        return f.isFile() ? f.length() : -1;
    }

    public String toString() {
        return name;
    }
}
