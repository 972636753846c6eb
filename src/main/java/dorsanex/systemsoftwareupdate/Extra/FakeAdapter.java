/*
 * Supplies the pager's fragments by position: position 0 gets a new UnInstallFragment and any
 * other position a new BackUpListFragment.
 */
package dorsanex.systemsoftwareupdate.Extra;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * ApkManager's two pages: the app list, then the backups.
 */
public class FakeAdapter extends FragmentPagerAdapter {

    public FakeAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return UnInstallFragment.newInstance();
        }
        return BackUpListFragment.newInstance();
    }

    @Override
    public int getCount() {
        // The count fixes the pager at two pages, so only positions 0 and 1 are ever asked for.
        return 2;
    }
}
