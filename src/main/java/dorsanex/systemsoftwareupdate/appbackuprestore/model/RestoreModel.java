package dorsanex.systemsoftwareupdate.appbackuprestore.model;

import java.io.File;

/**
 * One backed-up APK file in Constant.BACKUP_FOLDER.
 */
public class RestoreModel {
    public File file;

    public RestoreModel(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    // Size in bytes
    public long getSize() {
        return file.length();
    }
}
