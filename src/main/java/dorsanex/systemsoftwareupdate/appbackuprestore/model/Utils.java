package dorsanex.systemsoftwareupdate.appbackuprestore.model;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {

    /**
     * The .apk files in the backup folder, by file name; empty when the folder is missing.
     */
    public static List<RestoreModel> loadBackupAPK(Context context) {
        List<RestoreModel> list = new ArrayList<>();
        File[] files = new File(Constant.BACKUP_FOLDER).listFiles();
        if (files == null)
            return list;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".apk")) {
                list.add(new RestoreModel(file));
            }
        }
        return list;
    }

    /**
     * Marks each app whose backup, named as FileSaveTask names it, is in the backup folder.
     */
    public static void backupExistChecker(List<BackupModel> models, Context context) {
        for (BackupModel model : models) {
            File file = new File(Constant.BACKUP_FOLDER, model.getBackupFileName());
            model.setBackup_exist(file.exists());
        }
    }
}
