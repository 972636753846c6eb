/*
 * Robolectric tests that start from HomePage's buttons and check the list screens they open. Two
 * packages are installed before each test, one plain and one flagged as a system app, so each list
 * can be checked for what it includes and what it leaves out. openFromHome taps a button, takes
 * the intent HomePage started and builds that activity from it, and each test also asserts the
 * HomePage.page value the button set.
 */
package dorsanex.systemsoftwareupdate;

import static dorsanex.systemsoftwareupdate.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListsTest {

    @Before
    public void installPackages() throws Exception {
        // The system flag is what separates the two lists: the installed list must hide the second
        // package, and the system list must show it and leave out the first.
        install("com.example.user", "User App", "1.0", 0);
        install("com.example.sys", "System App", "9", ApplicationInfo.FLAG_SYSTEM);
    }

    /** Taps HomePage's button and starts the screen it asks for. */
    private Activity openFromHome(int button) throws Exception {
        // The tests use button 0 for installed apps, 1 for system apps and 2 for the app list,
        // matching the page values 1, 2 and 3 they assert.
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        layoutChild(home, button).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The class named in the started intent is loaded and built with that same intent, so the
        // new screen sees what HomePage sent.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /**
     * Each adapter item in these lists is a PackageInfo, and the cast fails for any other type.
     */
    private static List<String> packages(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((PackageInfo) list.getAdapter().getItem(i)).packageName);
        }
        return names;
    }

    @Test
    public void installedAppsListUserPackagesAndOpenDetails() throws Exception {
        Activity screen = openFromHome(0);
        assertEquals(1, HomePage.page);
        ListView list = screen.findViewById(R.id.list);
        List<String> names = packages(list);
        assertTrue(names.contains("com.example.user"));
        assertFalse(names.contains("com.example.sys"));

        int row = names.indexOf("com.example.user");
        View view = list.getAdapter().getView(row, null, list);
        assertEquals("User App", ((TextView) view.findViewById(R.id.appname)).getText().toString());
        assertEquals("1.0", ((TextView) view.findViewById(R.id.version_tv)).getText().toString());
        // The expected date is formatted from the fixed timestamp at run time, so it follows the
        // test machine's default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1600000000000L)),
                ((TextView) view.findViewById(R.id.lastmodify)).getText().toString());

        // Tapping a row opens ApkInfo and leaves the chosen package on the application object,
        // which is where ApkInfoTest's open() puts it too.
        list.performItemClick(view, row, row);
        assertEquals(ApkInfo.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("com.example.user", ((AppData) app()).getPackageInfo().packageName);
    }

    @Test
    public void systemAppsListOnlySystemPackages() throws Exception {
        Activity screen = openFromHome(1);
        assertEquals(2, HomePage.page);
        List<String> names = packages((ListView) screen.findViewById(R.id.list));
        assertTrue(names.contains("com.example.sys"));
        assertFalse(names.contains("com.example.user"));
    }

    @Test
    public void appManagerStripSwitchesPagesAndBackFinishes() throws Exception {
        Activity manager = openFromHome(2);
        assertEquals(3, HomePage.page);
        ViewPager pager = manager.findViewById(R.id.viewPager);
        ViewGroup strip = manager.findViewById(R.id.bubbleTab);
        // The strip's first tab starts out selected; tapping the second moves the pager to page 1,
        // which FakeAdapter fills with the backup list, and moves the selection with it.
        assertTrue(strip.getChildAt(0).isSelected());
        strip.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
        // On the second page the aa view is hidden.
        assertEquals(View.GONE, manager.findViewById(R.id.aa).getVisibility());

        // The back view finishes the manager rather than returning it to the first page.
        manager.findViewById(R.id.back).performClick();
        assertTrue(manager.isFinishing());
    }

    @Test
    public void uninstallAsksTheSystemAndReopensTheListOnSuccess() throws Exception {
        Activity manager = openFromHome(2);
        ListView list = manager.findViewById(R.id.list);
        int row = packages(list).indexOf("com.example.user");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowActivity shadow = shadowOf(manager);
        // Uninstall goes out as a request started for a result, so its outcome comes back as an
        // activity result.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, request.intent.getAction());
        assertEquals("package:com.example.user", request.intent.getDataString());

        // Feeding back RESULT_OK makes the manager start InstallApp and finish itself.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(InstallApp.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(manager.isFinishing());
    }
}
