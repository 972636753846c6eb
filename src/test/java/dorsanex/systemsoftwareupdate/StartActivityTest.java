/*
 * Robolectric tests of the launcher screen. Each test gets StartActivity through launch(), after
 * setting with TestSupport whatever must hold before onCreate runs: the network state and, for the
 * promoted-app grid, running AsyncTasks on the calling thread. The tests check the offline view,
 * the privacy checkbox remembered across launches, the grid's cells and store links, and the
 * button that moves on to HomePage.
 */
package dorsanex.systemsoftwareupdate;

import static dorsanex.systemsoftwareupdate.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import dorsanex.systemsoftwareupdate.ad.AdData_Icon;
import dorsanex.systemsoftwareupdate.ad.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Resolves the launch intent from the package manager, so the test fails if the manifest's
     * launcher is no longer StartActivity; setup() then runs create, start and resume.
     */
    private StartActivity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(StartActivity.class, launch).setup().get();
    }

    @Test
    public void launchSetsUpAppDataAndShowsStartScreenOffline() {
        assertTrue(app() instanceof AppData);
        // Set before launch, so onCreate sees no active network; the test expects the no-internet
        // view shown and no adapter on the grid.
        offline();
        StartActivity start = launch();
        assertEquals(View.VISIBLE, start.findViewById(R.id.nointernet).getVisibility());
        assertNull(((GridView) start.findViewById(R.id.adGrid)).getAdapter());
    }

    @Test
    public void privacyPolicyOpensOnceThenStaysChecked() {
        StartActivity start = launch();
        CheckBox box = start.findViewById(R.id.chp);
        // Clicking is expected to start one view intent for the policy page and leave the box
        // checked.
        box.performClick();
        Intent browser = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://policy.example/privacy-policy.html", browser.getDataString());
        assertTrue(box.isChecked());

        // A new activity instance is expected to come up already checked and disabled, so the
        // choice outlives the first screen.
        CheckBox again = launch().findViewById(R.id.chp);
        assertTrue(again.isChecked());
        assertFalse(again.isEnabled());
    }

    @Test
    public void promotedAppsFillTheGridAndOpenTheStore() {
        online();
        // Both calls come before launch, so the list load and adAdapter's IconTask run at once;
        // idle() then delivers their onPostExecute calls, which fill the grid and refresh it with
        // the bitmaps.
        runTasksAtOnce();
        StartActivity start = launch();
        idle();
        GridView grid = start.findViewById(R.id.adGrid);
        assertEquals(3, grid.getAdapter().getCount());
        // A null convertView makes getView inflate a fresh cell, so the name read is the one bound
        // for position 1.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Weather", ((TextView) cell.findViewById(R.id.ad_name)).getText().toString());
        for (int i = 0; i < 3; i++) {
            assertNotNull(((AdData_Icon) grid.getAdapter().getItem(i)).getBmp());
        }
        grid.performItemClick(cell, 1, 1);
        assertEquals("market://details?id=com.example.weather", shadowOf(start).getNextStartedActivity().getDataString());
        // Clicking position 0 of the shortened list is expected to use its one remaining entry, so
        // the click reads adServiceIcon at click time.
        start.adServiceIcon.subList(1, 3).clear(); // a list of one entry
        grid.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.example.notes", shadowOf(start).getNextStartedActivity().getDataString());
    }

    @Test
    public void goNextOpensHomePageAndFinishes() {
        StartActivity start = launch();
        // Child 4 of the layout root is the go-next button, wired through android:onClick.
        layoutChild(start, 4).performClick();
        assertEquals(HomePage.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
