package dorsanex.systemsoftwareupdate.appbackuprestore.model;

import android.os.Environment;

public class Constant {
    // FileSaveTask copies the APKs here as <app_name>_<version_name>.apk
    public static final String BACKUP_FOLDER = Environment.getExternalStorageDirectory() + "/AppBackup";
}
