/*
 * Lists the APK files found in the backup folder and lets the user share, delete or reinstall
 * them. refreshList runs on every resume and after each delete; it reads the files through
 * Utils.loadBackupAPK and replaces the adapter, so any selection is lost at that point. A row tap
 * opens a dialog to share or delete one file, while long-press enters a modal action mode whose
 * menu restores, deletes or checks all the selected files. Restoring opens the system installer
 * for each file, after an interstitial ad if one has loaded.
 */
package dorsanex.systemsoftwareupdate.appbackuprestore.model;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dorsanex.systemsoftwareupdate.R;

import java.util.ArrayList;
import java.util.List;

public class BackupList extends AppCompatActivity {
    public ListView listView;

    /**
     * Replaced by refreshList with the files it finds; empty until the first resume.
     */
    public List<RestoreModel> apkList = new ArrayList<>();
    public RestoreListAdapter rAdapter;

    public ProgressBar progressBar;
    public LinearLayout lyt_not_found;
    public Toolbar toolbar;

    public ActionMode act_mode = null;
    public boolean mode_checkall = false;

    /**
     * Requested once in onCreate; restore shows it only when it has finished loading.
     */
    public InterstitialAd mInterstitialAd;

    public ActionMode getActionMode() {
        return act_mode;
    }

    public AbsListView.MultiChoiceModeListener multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {

        public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
            return false;
        }

        public void onDestroyActionMode(ActionMode arg0) {
            // Shows the toolbar again and forgets the selection, so a new one starts empty.
            toolbar.setVisibility(View.VISIBLE);
            rAdapter.resetSelected();
        }

        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.restore_context_menu, menu);
            actionMode.setTitle(listView.getCheckedItemCount() + " conversation selected");
            act_mode = actionMode;
            return true;
        }

        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_restore:

                    // Installation starts only after a loaded interstitial closes; otherwise it
                    // starts at once. The selection is read before the ad shows, because onResume
                    // rebuilds the adapter, with no selection, while the ad covers the screen.
                    final List<RestoreModel> selected = rAdapter.getSelected();
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                restoreApkFiles(selected);
                            }
                        });

                        mInterstitialAd.show();
                    } else {
                        restoreApkFiles(selected);
                    }
                    return true;
                case R.id.action_delete:
                    // Deletes the files the adapter marks as selected, then refreshList rebuilds
                    // the list from disk so the removed files drop out.
                    deleteApkFiles(rAdapter.getSelected());
                    refreshList();
                    return true;
                case R.id.action_check_all:
                    toogleCheckAll();
                    return true;
                default:
                    return false;
            }
        }

        public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {
            actionMode.setTitle(listView.getCheckedItemCount() + " selected");
            // Keeps the adapter's selection in step with the list's checked rows; getSelected
            // reads it.
            rAdapter.setSelected(i, b);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_full));
        loadInterstitialAd();

        listView = (ListView) findViewById(R.id.restore_list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        lyt_not_found = (LinearLayout) findViewById(R.id.res_not_found);
        //set onclick to show the backup file options
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {
                dialogApkFileOption(i);
            }
        });
        Window window = getWindow();
        // The release is read from its first two characters: "5.1" gives 5.0 and passes, while
        // "4.4.2" gives 4.0 and skips the status bar colouring.
        if (getAPIVerison() >= 5.0) {
            // The status bar colour shows only when the window draws system bar backgrounds and
            // the status bar is not translucent, hence both flag changes before setting it.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    public AdView mAdView;

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("UseValueOf")
    public static float getAPIVerison() {
        Float f = null;
        try {
            String release = Build.VERSION.RELEASE;
            f = new Float(release.substring(0, Math.min(2, release.length())));
        } catch (NumberFormatException e) {
        }
        // A release that does not parse yields 0, so the version check in onCreate fails.
        return f != null ? f : 0f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the backup folder each time the activity is shown, so files added or removed in
        // the meantime appear.
        refreshList();
    }

    /**
     * Reload the backed-up APK files into the listview
     */
    public void refreshList() {
        apkList = Utils.loadBackupAPK(BackupList.this);
        rAdapter = new RestoreListAdapter(this, apkList);
        // The new adapter starts with no selection; the choice mode and listener are set again
        // along with it.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(multiChoiceModeListener);
        listView.setAdapter(rAdapter);
        // With no files the not-found layout is shown; it is hidden again once any file is found.
        if (apkList.size() == 0) {
            lyt_not_found.setVisibility(View.VISIBLE);
        } else {
            lyt_not_found.setVisibility(View.GONE);
        }
    }

    /**
     * Show the share and delete options for a backup file
     *
     * @param i
     */
    private void dialogApkFileOption(final int i) {
        final Dialog dialog = new Dialog(BackupList.this, R.style.AppCompatAlertDialogStyle);
        dialog.setContentView(R.layout.backlist_dialog);
        dialog.setCancelable(true);
        final Typeface CR = Typeface.createFromAsset(getAssets(), "GOTHAM-ROUNDED-BOOK-58E8BC6D23D28_0.OTF");
        // Fetched once and captured by both button handlers.
        final RestoreModel model = rAdapter.getItem(i);
        // set the custom dialog components
        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        tv.setTypeface(CR);

        TextView btnShare = (TextView) dialog.findViewById(R.id.share);
        btnShare.setTypeface(CR);
        TextView btnDel = (TextView) dialog.findViewById(R.id.delete);
        btnDel.setTypeface(CR);

        //if button is clicked, close the custom dialog
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent share = new Intent(Intent.ACTION_SEND);
                // Shares the APK as a file URI with a wildcard MIME type, so any app that accepts
                // a sent stream is offered.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(model.getFile()));
                share.setType("*/*");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(share);
            }
        });
        //if button is clicked, close the custom dialog
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // deleteApkFiles takes a list, so the one file is wrapped, and the list is then
                // rebuilt from disk.
                List<RestoreModel> value = new ArrayList<>();
                value.add(model);
                deleteApkFiles(value);
                refreshList();
            }
        });
        dialog.show();
    }

    /**
     * Restore app
     *
     * @param value
     */
    private void restoreApkFiles(List<RestoreModel> value) {
        // One install prompt is started per file, in list order: with three files selected, three
        // installer activities are started.
        for (RestoreModel restoreModel : value) {
            Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                    .setDataAndType(Uri.fromFile(restoreModel.getFile()),
                            "application/vnd.android.package-archive");
            startActivity(promptInstall);
        }
    }

    private void deleteApkFiles(List<RestoreModel> value) {
        for (RestoreModel restoreModel : value) {
            // Files already gone are skipped; the result of delete is not checked, so a file that
            // could not be removed still appears after the next refresh.
            if (restoreModel.getFile().exists()) {
                restoreModel.getFile().delete();
            }
        }
    }

    private void toogleCheckAll() {
        // Each call inverts the state: the first checks every row and selects all in the adapter,
        // the next unchecks them and clears the selection. The flag is not reset when the action
        // mode ends.
        mode_checkall = !mode_checkall;
        for (int i = 0; i < rAdapter.getCount(); i++) {
            listView.setItemChecked(i, mode_checkall);
        }
        if (mode_checkall) {
            rAdapter.selectAll();
        } else {
            rAdapter.resetSelected();
        }
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

}
