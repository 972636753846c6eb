/*
 * Holds one installed app's name, package, version, icon and APK file for the backup list, filled
 * field by field through its setters. getBackupFileName builds the backup's name from the app name
 * and version name, and Utils.backupExistChecker looks that name up in the backup folder to set
 * backup_exist, which BackupListAdapter shows as the row's mark.
 */
package dorsanex.systemsoftwareupdate.appbackuprestore.model;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * One installed app as BackupApp lists it.
 */
public class BackupModel {
    public String app_name;
    public String packgae_name;
    public String version_name;
    /**
     * The version code takes no part in the backup name, so two builds that share a version name
     * map to the same backup file.
     */
    public int version_code;
    public Drawable app_icon;
    // The installed APK
    public File file;
    // True when the folder holds this name and version's backup; set by Utils.backupExistChecker
    public boolean backup_exist = false;

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getPackgae_name() {
        return packgae_name;
    }

    public void setPackgae_name(String packgae_name) {
        this.packgae_name = packgae_name;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public Drawable getApp_icon() {
        return app_icon;
    }

    public void setApp_icon(Drawable app_icon) {
        this.app_icon = app_icon;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * The name FileSaveTask gives this app's backup, e.g. "Notes_2.1.apk".
     */
    public String getBackupFileName() {
        // A null name or version is joined in as the text "null".
        return app_name + "_" + version_name + ".apk";
    }

    public boolean isBackup_exist() {
        return backup_exist;
    }

    /**
     * The flag only reflects the folder as it was when backupExistChecker last ran.
     */
    public void setBackup_exist(boolean backup_exist) {
        this.backup_exist = backup_exist;
    }
}
