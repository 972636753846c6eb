/*
 * Robolectric tests for the app detail screen ApkInfo and for UpdateChecker's repeat counter. Each
 * screen test hands a PackageInfo to the application object, builds ApkInfo and reads views by id;
 * the play button's label carries the update check's outcome, so each store answer is checked
 * through that text. The last test skips the screen and records UpdateChecker's callbacks through
 * a dynamic proxy.
 */
package dorsanex.systemsoftwareupdate;

import static dorsanex.systemsoftwareupdate.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.ramotion.foldingcell.FoldingCell;
import com.zalritec.updatechecker.UpdateChecker;
import com.zalritec.updatechecker.UpdateCheckerResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApkInfoTest {

    @Before
    public void setUp() {
        runTasksAtOnce();
        // Page 1 is the value HomePage.installedApps sets, and the header asserted below expects
        // "Installed Apps" for it.
        HomePage.page = 1;
    }

    /**
     * The package is set before the activity is built so the screen has it when it starts; idling
     * afterwards lets queued work land before any view is read.
     */
    private ApkInfo open(PackageInfo info) {
        ((AppData) app()).setPackageInfo(info);
        ApkInfo screen = Robolectric.buildActivity(ApkInfo.class).setup().get();
        idle();
        return screen;
    }

    /**
     * Trimmed, so the assertions ignore leading and trailing whitespace in a label.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void detailsShowThePackageLaunchItAndOpenItsStorePage() throws Exception {
        PackageInfo info = install("com.example.notes", "Notes", "1.0", 0, "android.permission.INTERNET", "android.permission.CAMERA");
        ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);

        ApkInfo screen = open(info);
        assertEquals("Installed Apps", text(screen, R.id.text));
        assertEquals("Notes", text(screen, R.id.app_name));
        assertEquals("1.0", text(screen, R.id.version));
        assertEquals("22", text(screen, R.id.target));
        assertEquals(info.applicationInfo.sourceDir, text(screen, R.id.path));
        // Each permission is followed by a comma and the next starts on a new line; trim leaves
        // the last comma in place.
        assertEquals("android.permission.INTERNET,\nandroid.permission.CAMERA,", text(screen, R.id.permi));

        screen.findViewById(R.id.lauch).performClick();
        // Launch resolves the launcher activity registered above for this package.
        assertEquals(main, shadowOf(screen).getNextStartedActivity().getComponent());
        screen.findViewById(R.id.play).performClick();
        assertEquals("market://details?id=com.example.notes", shadowOf(screen).getNextStartedActivity().getDataString());

        FoldingCell cell = screen.findViewById(R.id.folding_cell);
        cell.performClick();
        // The fold is animated, so the clock is moved on five seconds before the final state is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(cell.isUnfolded());

        // A package with no launcher activity: tapping launch starts nothing.
        ApkInfo noLauncher = open(install("com.example.service", "Service", "1.0", 0));
        noLauncher.findViewById(R.id.lauch).performClick();
        assertNull(shadowOf(noLauncher).getNextStartedActivity());
    }

    @Test
    public void updateCheckShowsTheStoreVersion() throws Exception {
        online();
        ApkInfo screen = open(install("com.example.notes", "Notes", "1.0", 0));
        assertEquals("UPDATE AVAILABLE:2.0", text(screen, R.id.play));
        assertTrue(screen.findViewById(R.id.play).isEnabled());
        // With no permissions requested, the field shows a dash.
        assertEquals("-", text(screen, R.id.permi));
    }

    @Test
    public void updateCheckReportsEachOtherOutcome() throws Exception {
        offline();
        // The same package is opened offline and then online, giving first the network error label
        // and then the up-to-date label; each later package is expected to give a different label.
        assertEquals("NETWORK ERROR", text(open(install("com.example.same", "Same", "1.0", 0)), R.id.play));
        online();
        assertEquals("Go to Play Store", text(open(install("com.example.same", "Same", "1.0", 0)), R.id.play));
        assertEquals("APP UNPUBLISHED", text(open(install("com.example.gone", "Gone", "1.0", 0)), R.id.play));
        assertEquals("ERROR", text(open(install("com.example.varies", "Varies", "1.0", 0)), R.id.play));
        ApkInfo noVersion = open(install("com.example.noversion", "No version", "1.0", 0));
        assertEquals("STORE ERROR", text(noVersion, R.id.play));
        // After a store error the button is disabled, unlike the update case above, where it stays
        // enabled.
        assertFalse(noVersion.findViewById(R.id.play).isEnabled());
    }

    @Test
    public void newVersionIsToShowOnlyOnceFoundAsOftenAsAsked() {
        online();
        List<String> outcomes = new ArrayList<>();
        // The proxy logs each callback's method name in call order; returning null serves every
        // method, since all of them are void.
        UpdateCheckerResult result = (UpdateCheckerResult) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{UpdateCheckerResult.class}, (proxy, method, args) -> {
                    outcomes.add(method.getName());
                    return null;
                });
        new UpdateChecker(Robolectric.buildActivity(Activity.class).setup().get(), result);
        // With times set to 2, the first check counts 1 under the key for this package and store
        // version and gives foundUpdateAndDontShowIt; the second counts 2, reaches times and gives
        // foundUpdateAndShowIt.
        UpdateChecker.a(2);
        UpdateChecker.b("1.0", "com.example.notes");
        // Each check is left to finish before the next starts, so the two read and write the
        // counter in turn.
        idle();
        UpdateChecker.b("1.0", "com.example.notes");
        idle();
        assertEquals(List.of("foundUpdateAndDontShowIt", "foundUpdateAndShowIt"), outcomes);
    }
}
