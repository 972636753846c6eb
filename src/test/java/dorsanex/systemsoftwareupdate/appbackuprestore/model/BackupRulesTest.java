/*
 * Screen-free tests of the backup rules: how BackupListAdapter filters by name, and how Utils
 * lists the backup folder and marks apps that have a backup. clean() reuses BackupJobsTest's
 * clean-up and then removes the emptied folder, so each test starts with no folder at all.
 */
package dorsanex.systemsoftwareupdate.appbackuprestore.model;

import static dorsanex.systemsoftwareupdate.appbackuprestore.model.BackupJobsTest.*;
import static org.junit.Assert.*;

import android.content.Context;
import java.io.File;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class BackupRulesTest {
    Context c = RuntimeEnvironment.getApplication();

    /**
     * Sets only the name and version, the fields read by the filter and by the backup file name.
     */
    static BackupModel app(String n, String v) {
        BackupModel b = new BackupModel();
        b.setApp_name(n);
        b.setVersion_name(v);
        return b;
    }

    @Before
    public void clean() {
        new BackupJobsTest().clean();
        // delete() only works on an empty folder, which the line above has just made it.
        new File(Constant.BACKUP_FOLDER).delete();
    }

    @Test
    public void filterMatchesInsideNameCaseAsideAndEmptyShowsAll() throws Exception {
        BackupListAdapter a = new BackupListAdapter(c, Arrays.asList(app("Alpha", "1"), app("BeTa", "1"), app("Gamma", "1")));
        // The filter runs in the background, so the tests wait on the count; "Et" must match only
        // BeTa, a match inside the name with case ignored.
        a.getFilter().filter("Et");
        until(() -> a.getCount() == 1);
        assertEquals("BeTa", a.getItem(0).getApp_name());
        a.getFilter().filter("");
        until(() -> a.getCount() == 3);
    }

    @Test
    public void markNeedsNameAndVersion() throws Exception {
        new File(Constant.BACKUP_FOLDER).mkdirs();
        // Only App_1.0.apk exists, so the same name with another version, and another name with
        // the same version, stay unmarked.
        bak("App_1.0.apk").createNewFile();
        List<BackupModel> l = Arrays.asList(app("App", "1.0"), app("App", "2.0"), app("Other", "1.0"));
        Utils.backupExistChecker(l, c);
        assertTrue(l.get(0).isBackup_exist());
        assertFalse(l.get(1).isBackup_exist());
        assertFalse(l.get(2).isBackup_exist());
    }

    @Test
    public void folderMissingGivesNoneAndOnlyApksCount() throws Exception {
        // With no folder, listFiles() gives null and the result is empty; an empty folder gives
        // none either, and the .txt file is skipped.
        assertEquals(0, Utils.loadBackupAPK(c).size());
        new File(Constant.BACKUP_FOLDER).mkdirs();
        assertEquals(0, Utils.loadBackupAPK(c).size());
        bak("notes.txt").createNewFile();
        bak("A_1.apk").createNewFile();
        List<RestoreModel> l = Utils.loadBackupAPK(c);
        assertEquals(1, l.size());
        assertEquals(bak("A_1.apk"), l.get(0).getFile());
    }
}
