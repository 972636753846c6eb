/*
 * Robolectric tests that drive the backup and restore screens against real files in
 * Constant.BACKUP_FOLDER and packages installed through TestSupport. Work done in the background
 * is awaited with until(), which idles the main looper between checks. tap() clicks a row and then
 * a button in the dialog that the click opens. An AlertDialog as the latest dialog counts as a
 * finished backup. clean() empties the folder before each test, so a test finds only the files it
 * makes.
 */
package dorsanex.systemsoftwareupdate.appbackuprestore.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;
import com.google.android.gms.ads.InterstitialAd;
import dorsanex.systemsoftwareupdate.*;
import dorsanex.systemsoftwareupdate.Extra.BackUpListFragment;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {
    /**
     * Polls at most 500 times, each round delivering posted results and then sleeping 10 ms so
     * background threads can move on, so about 5 seconds plus idle time; the final assert fails
     * the test if the condition never held.
     */
    static void until(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(c.getAsBoolean());
    }

    /**
     * The returned file is the package's temp APK, which holds the package name as bytes, so a
     * copy can be compared byte for byte.
     */
    static File pkg(String p, String label, int flags) throws Exception {
        return new File(TestSupport.install(p, label, "2.0", flags).applicationInfo.publicSourceDir);
    }

    static File bak(String n) {
        return new File(Constant.BACKUP_FOLDER, n);
    }

    /**
     * The row is passed as both position and id; the button is looked up in the latest dialog, so
     * the row click must have opened one.
     */
    static void tap(ListView lv, int row, int button) {
        lv.performItemClick(null, row, row);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * copyThatFailsIsReportedAsFailed depends on the row's own dialog not being an AlertDialog.
     */
    static boolean done() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog;
    }

    /**
     * Installs one user app and one system app, then waits because the adapter only exists once
     * the list has loaded in the background.
     */
    static BackupApp backupApp() throws Exception {
        pkg("p.alpha", "alpha", 0);
        pkg("p.sys", "Sys", ApplicationInfo.FLAG_SYSTEM);
        BackupApp a = Robolectric.buildActivity(BackupApp.class).setup().get();
        until(() -> a.bAdapter != null);
        return a;
    }

    @Before
    public void clean() {
        // Deletes one level only; the null check covers a folder that does not exist yet.
        File[] old = new File(Constant.BACKUP_FOLDER).listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
    }

    @Test
    public void backupOneAppThenDetails() throws Exception {
        // Installed before backupApp() builds the screen, so Zeta is in the list, sorted last at
        // row 2.
        File src = pkg("p.zeta", "Zeta", 0);
        BackupApp a = backupApp();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.bAdapter.getCount(); i++) names.add(a.bAdapter.getItem(i).getApp_name());
        // case aside; no system app; the app itself in between
        assertEquals(Arrays.asList("alpha", names.get(1), "Zeta"), names);
        tap(a.listView, 2, R.id.backup);
        until(BackupJobsTest::done);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Backup Completed", ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        // The copy is named name_version, here Zeta_2.0.apk, and must match the source byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(bak("Zeta_2.0.apk").toPath()));
        // The positive button reloads the list with a new adapter, so comparing references shows
        // when the reload is done.
        BackupListAdapter old = a.bAdapter;
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        until(() -> a.bAdapter != old);
        View row = a.bAdapter.getView(2, null, a.listView);
        // Zeta now has a backup of the same name and version, so its row is expected to show the
        // mark.
        assertEquals(View.VISIBLE, row.findViewById(R.id.backup_mark).getVisibility());
        tap(a.listView, 0, R.id.detail);
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, in.getAction());
        assertEquals("package:p.alpha", in.getDataString());
        // Filtering runs off the main thread, hence the wait for one row.
        a.search.setQuery("ze", false);
        until(() -> a.bAdapter.getCount() == 1);
        // The first call starts a reload; the second comes while taskRunning is still true.
        a.refresh(false);
        a.refresh(false); // a reload while one runs: a Snackbar on the screen
        until(() -> !a.taskRunning);
        assertEquals("Task still running", ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void copyThatFailsIsReportedAsFailed() throws Exception {
        pkg("p.acdc", "AC/DC", 0); // the name holds a folder that the backup folder lacks
        BackupApp a = backupApp();
        // Row 0 is AC/DC, sorted before the test's app; its copy fails, and a toast is expected
        // with no completion dialog.
        tap(a.listView, 0, R.id.backup);
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("App backup failed", ShadowToast.getTextOfLatestToast());
        assertFalse(done());
    }

    @Test
    public void selectAllBacksUpEveryApp() throws Exception {
        BackupApp a = backupApp();
        // Checking a row starts the action mode whose menu offers check-all and backup.
        a.listView.setItemChecked(0, true);
        Menu m = a.getActionMode().getMenu();
        m.performIdentifierAction(R.id.action_check_all, 0);
        m.performIdentifierAction(R.id.action_backup, 0);
        until(BackupJobsTest::done);
        for (BackupModel b : a.bAdapter.items)
            assertTrue(bak(b.getApp_name() + "_" + b.getVersion_name() + ".apk").exists());
        // Two files, one for each listed app; the system app is not listed, so it gets none.
        assertEquals(2, new File(Constant.BACKUP_FOLDER).list().length);
    }

    @Test
    public void restoreShareDeleteInstall() throws Exception {
        // Empty files are enough, since the list only needs .apk names, sorted A, B, C.
        new File(Constant.BACKUP_FOLDER).mkdirs();
        for (String n : new String[]{"A.apk", "B.apk", "C.apk"}) bak(n).createNewFile();
        BackupList b = Robolectric.buildActivity(BackupList.class).setup().get();
        tap(b.listView, 0, R.id.share);
        Intent s = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals(Uri.fromFile(bak("A.apk")), s.getParcelableExtra(Intent.EXTRA_STREAM));
        // Deleting the shown row removes the file and leaves two rows.
        tap(b.listView, 0, R.id.delete);
        assertFalse(bak("A.apk").exists());
        assertEquals(2, b.listView.getCount());
        b.listView.setItemChecked(0, true);
        b.listView.setItemChecked(1, true);
        ActionMode mode = b.getActionMode();
        // Restoring starts one install intent per selected file, typed as an APK archive.
        mode.getMenu().performIdentifierAction(R.id.action_restore, 0);
        for (String n : new String[]{"C.apk", "B.apk"}) { // latest first
            Intent i = shadowOf(b).getNextStartedActivity();
            assertEquals(Uri.fromFile(bak(n)), i.getData());
            assertEquals("application/vnd.android.package-archive", i.getType());
        }
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // The folder is empty only once the delete has run; with no rows left, the not-found
        // layout is expected.
        mode.finish();
        assertEquals(0, new File(Constant.BACKUP_FOLDER).list().length);
        assertEquals(View.VISIBLE, b.lyt_not_found.getVisibility());
    }

    @Test
    public void endedSelectionIsForgottenAndRestoreOutlastsTheAd() throws Exception {
        ShadowBuild.setVersionRelease("Baklava"); // a release that is no number
        new File(Constant.BACKUP_FOLDER).mkdirs();
        for (String n : new String[]{"A.apk", "B.apk", "C.apk"}) bak(n).createNewFile();
        ActivityController<BackupList> c = Robolectric.buildActivity(BackupList.class).setup();
        BackupList b = c.get();
        b.listView.setItemChecked(0, true);
        // Ending the mode must clear the selection; otherwise the delete below would also remove
        // A.apk.
        b.getActionMode().finish();
        b.listView.setItemChecked(1, true);
        b.getActionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertTrue(bak("A.apk").exists());
        assertFalse(bak("B.apk").exists());
        // After B.apk is deleted, the rows are A and C, so row 1 is now C.
        b.listView.setItemChecked(1, true);
        // The ad reports itself loaded, and its show() pauses and resumes the screen before
        // closing; the restore must still start C's install after that.
        b.mInterstitialAd = new InterstitialAd(b) {
            public boolean isLoaded() {
                return true;
            }

            public void show() { // the ad's screen covers the list until it closes
                c.pause().resume();
                listener.onAdClosed();
            }
        };
        b.getActionMode().getMenu().performIdentifierAction(R.id.action_restore, 0);
        assertEquals(Uri.fromFile(bak("C.apk")), shadowOf(b).getNextStartedActivity().getData());
    }

    @Test
    public void apkManagerBackupsPage() throws Exception {
        new File(Constant.BACKUP_FOLDER).mkdirs();
        bak("A.apk").createNewFile();
        ApkManager m = Robolectric.buildActivity(ApkManager.class).setup().get();
        // Page 1 of the pager holds BackUpListFragment; idling lets the pager attach it before it
        // is looked up.
        m.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        BackUpListFragment f = null;
        for (Object o : m.getSupportFragmentManager().getFragments())
            if (o instanceof BackUpListFragment) f = (BackUpListFragment) o;
        assertEquals(1, f.listView.getCount());
        tap(f.listView, 0, R.id.share);
        assertEquals(Uri.fromFile(bak("A.apk")),
                shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        tap(f.listView, 0, R.id.delete);
        assertFalse(bak("A.apk").exists());
        assertEquals(View.VISIBLE, f.lyt_not_found.getVisibility());
    }
}
