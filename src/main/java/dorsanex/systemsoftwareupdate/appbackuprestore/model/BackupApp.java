/*
 * Lists the user-installed apps on the device and copies the APK of one or more of them into the
 * backup folder. onResume calls refresh, which starts AppListLoaderTask unless taskRunning is set.
 * That task reads the packages off the UI thread and builds a new BackupListAdapter in
 * onProgressUpdate, which the list, the search filter and the action mode all use. A row tap opens
 * a dialog for one app, and long-press selection enters a modal action mode for many; both paths
 * end in FileSaveTask. Banner and interstitial ads are loaded in onCreate, and the banner follows
 * the pause, resume and destroy calls.
 */
package dorsanex.systemsoftwareupdate.appbackuprestore.model;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dorsanex.systemsoftwareupdate.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BackupApp extends AppCompatActivity {
    public ListView listView;

    public PackageManager pm;
    public BackupListAdapter bAdapter;

    /**
     * Set in AppListLoaderTask.onPreExecute and cleared in its onProgressUpdate, both on the UI
     * thread; refresh reads it so only one list load runs at a time.
     */
    public boolean taskRunning = false;
    public ProgressBar progressBar;
    public Toolbar toolbar;
    /**
     * Anchor for every snackbar in this activity, pointed at the list in onCreate.
     */
    public View view;
    public SearchView search;

    public ActionMode act_mode = null;
    /**
     * Check-all state; toogleCheckAll flips it, and onDestroyActionMode applies its current value
     * to every row.
     */
    public boolean mode_checkall = false;
    public InterstitialAd mInterstitialAd;

    public ActionMode getActionMode() {
        return act_mode;
    }

    /**
     * Drives the modal multi-select mode set up by setMultipleChoice; the adapter's own selection
     * is kept in step with the list's checked rows through onItemCheckedStateChanged.
     */
    public AbsListView.MultiChoiceModeListener multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {

        public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
            // Returning false tells the framework the menu was not changed, since it is fully
            // built in onCreateActionMode.
            return false;
        }

        public void onDestroyActionMode(ActionMode arg0) {
            for (int i = 0; i < bAdapter.getCount(); i++) {
                listView.setItemChecked(i, mode_checkall);
            }
            // Clears the adapter's selection so the next action mode starts with none.
            bAdapter.resetSelected();
        }

        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.backup_context_menu, menu);
            actionMode.setTitle(listView.getCheckedItemCount() + " conversation selected");
            // Stored so getActionMode returns the mode that is currently open.
            act_mode = actionMode;
            return true;
        }

        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_backup:
                    // Backs up the apps the adapter currently marks as selected; the copy runs in
                    // the background while a progress dialog covers the screen.
                    new FileSaveTask(bAdapter.getSelected()).execute();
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
            // Mirrors the row's new checked state into the adapter, which is where getSelected
            // later reads the selection from.
            bAdapter.setSelected(i, b);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_full));
        // The interstitial is requested only here, once per activity creation; the item click
        // handler shows it only when loading has finished.
        loadInterstitialAd();
        listView = (ListView) findViewById(R.id.backup_list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        view = listView;
        //set onclick to show the app options, after the interstitial if one is loaded
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i,
                                    long l) {
                // When the ad is ready, the options dialog waits until the ad closes; the listener
                // is set on every tap so it captures this tap's position i.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            dialogAppOption(i);
                        }
                    });

                    mInterstitialAd.show();
                } else {
                    dialogAppOption(i);
                }
            }
        });
        // Set here, before onResume starts the first list load, because AppListLoaderTask reads pm
        // in the background.
        pm = getApplicationContext().getPackageManager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        search = (SearchView) searchItem.getActionView();
        search.setIconified(false);
        search.setQueryHint(getString(R.string.hint_backup_search));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // bAdapter stays null until the first load finishes, so typing earlier throws; the
                // catch drops any exception and that query is simply not applied.
                try {
                    bAdapter.getFilter().filter(newText);
                } catch (Exception c) {
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        search.onActionViewCollapsed();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Parses the first two characters of the release string, e.g. "8.1.0" becomes "8." and 8.0f,
     * "10" becomes 10.0f, and "4.4.2" becomes 4.0f. A release that does not parse yields 0.
     */
    public static float getAPIVerison() {
        Float f = null;
        try {
            String release = Build.VERSION.RELEASE;
            // Math.min keeps substring in range for a one-character release such as "9", which
            // yields 9.0f.
            f = new Float(release.substring(0, Math.min(2, release.length())));
        } catch (NumberFormatException e) {
        }
        return f != null ? f : 0f;
    }

    public AdView mAdView;

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @SuppressLint("UseValueOf")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                // Invalidating makes the framework call onCreateOptionsMenu again, which rebuilds
                // the search view and its listener.
                supportInvalidateOptionsMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        // Reloads the app list each time the activity comes to the foreground, the first start
        // included; false keeps the "Refresh finished" snackbar hidden.
        refresh(false);
    }

    private void setMultipleChoice() {
        // With modal choice mode a long press starts the action mode handled by
        // multiChoiceModeListener.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(multiChoiceModeListener);
    }

    private void dialogAppOption(final int i) {
        final Dialog dialog = new Dialog(BackupApp.this, R.style.AppCompatAlertDialogStyle);
        dialog.setContentView(R.layout.backup_dialog);
        final Typeface CR = Typeface.createFromAsset(getAssets(), "GOTHAM-ROUNDED-BOOK-58E8BC6D23D28_0.OTF");

        dialog.setCancelable(true);
        // The model is fetched once when the dialog opens and is captured by both button handlers.
        final BackupModel model = bAdapter.getItem(i);
        // set the custom dialog components
        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        tv.setTypeface(CR);

        TextView backup = (TextView) dialog.findViewById(R.id.backup);
        backup.setTypeface(CR);
        TextView detail = (TextView) dialog.findViewById(R.id.detail);
        detail.setTypeface(CR);

        //if button is clicked, close the custom dialog

        backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // FileSaveTask takes a list, so the single app is wrapped in a one-element list.
                List<BackupModel> lstModel = new ArrayList<>();
                lstModel.add(model);
                new FileSaveTask(lstModel).execute();
            }
        });
        //if button is clicked, close the custom dialog

        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the system settings page for this app's package.
                showInstalledAppDetails(model.getPackgae_name());
            }
        });
        dialog.show();
    }

    private void toogleCheckAll() {
        // Each call inverts the previous state: the first call checks every row and selects all in
        // the adapter, the second unchecks every row and clears the adapter's selection.
        mode_checkall = !mode_checkall;
        for (int i = 0; i < bAdapter.getCount(); i++) {
            listView.setItemChecked(i, mode_checkall);
        }
        if (mode_checkall) {
            bAdapter.selectAll();
        } else {
            bAdapter.resetSelected();
        }
    }

    public void refresh(boolean isRequested) {
        // A load already in progress is not restarted or queued; the user only sees a snackbar.
        if (taskRunning) {
            Snackbar.make(view, "Task still running", Snackbar.LENGTH_SHORT).show();
        } else {
            new AppListLoaderTask(isRequested).execute();
        }
    }

    private void showInstalledAppDetails(String packageName) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings screen identifies the app by a package: URI, e.g. package:com.example.app.
        Uri uri = Uri.parse("package:" + packageName);
        intent.setData(uri);
        startActivity(intent);
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the installed user apps in the background and hands them to the list on the UI thread.
     * Results are delivered through publishProgress and onProgressUpdate rather than
     * onPostExecute, so all UI work for the load happens there; status tells it whether the scan
     * completed.
     */
    private class AppListLoaderTask extends AsyncTask<String, String, String> {
        public List<BackupModel> loadedModels = new ArrayList<>();
        public boolean isRequested = false;
        public String status = "";

        public AppListLoaderTask(boolean isRequested) {
            this.isRequested = isRequested;
        }

        @Override
        public String doInBackground(String... args) {
            try {
                // Flags of 0 ask for basic package info only; every field read below comes from
                // PackageInfo and its applicationInfo.
                List<PackageInfo> packlist = pm.getInstalledPackages(0);
                for (int i = 0; i < packlist.size(); i++) {
                    PackageInfo packInfo = packlist.get(i);

                    // Keeps only packages whose FLAG_SYSTEM bit is clear, so preinstalled system
                    // apps are left out of the list.
                    if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        BackupModel model = new BackupModel();
                        model.setApp_name(packInfo.applicationInfo.loadLabel(pm).toString());
                        model.setPackgae_name(packInfo.packageName);
                        model.setVersion_name(packInfo.versionName);
                        model.setVersion_code(packInfo.versionCode);
                        model.setApp_icon(packInfo.applicationInfo.loadIcon(pm));
                        // publicSourceDir is the installed APK path, the file FileSaveTask later
                        // copies.
                        model.setFile(new File(packInfo.applicationInfo.publicSourceDir));
                        loadedModels.add(model);
                    }
                }
                status = "success";
            } catch (Exception e) {
                status = "failed";
            }
            // publishProgress with no values still triggers onProgressUpdate on the UI thread,
            // which is where the loaded list is shown.
            publishProgress();
            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            progressBar.setVisibility(View.GONE);
            if (status.equals("success")) {
                Collections.sort(loadedModels, new Comparator<BackupModel>() {
                    @Override
                    public int compare(BackupModel foo, BackupModel bar) {
                        // Compares names lower-cased, so "apple" sorts before "Banana" although
                        // plain String order would put uppercase "B" first.
                        return foo.getApp_name().toLowerCase().compareTo(bar.getApp_name().toLowerCase());
                    }
                });

                // The sorted list goes through Utils.backupExistChecker with this activity before
                // the adapter is built from it.
                Utils.backupExistChecker(loadedModels, BackupApp.this);
                bAdapter = new BackupListAdapter(BackupApp.this, loadedModels);
                // Choice mode is set again on each load because the adapter is replaced on each
                // load, and the old adapter's selection is discarded.
                setMultipleChoice();
                listView.setAdapter(bAdapter);
            } else {
                Snackbar.make(view, "Failed load your applications!", Snackbar.LENGTH_SHORT).show();
            }
            // Cleared here, not in onPostExecute, so refresh accepts a new load as soon as the
            // list is shown.
            taskRunning = false;
            if (isRequested) {
                Snackbar.make(view, "Refresh finished", Snackbar.LENGTH_SHORT).show();
            }
            super.onProgressUpdate(progress);
        }

        @Override
        public void onPreExecute() {
            // Set on the UI thread before doInBackground starts, so a second refresh during the
            // scan sees it.
            taskRunning = true;
            loadedModels.clear();
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    /**
     * Copies each model's APK into the backup folder. The result is the folder, or null when the
     * list was empty or a copy failed.
     */
    private class FileSaveTask extends AsyncTask<Void, Integer, File> {
        public List<BackupModel> models;
        /**
         * Once any copy fails this stays true; the remaining apps are still copied, but the task
         * reports failure as a whole.
         */
        public boolean failed = false;

        public FileSaveTask(List<BackupModel> models) {
            this.models = models;
        }

        public ProgressDialog progressDialog;

        @Override
        public File doInBackground(Void... voids) {
            File file = null;
            // file is set to the same backup folder on every pass, so after the loop it names the
            // folder, or stays null when models is empty.
            for (int i = 0; models.size() > i; i++) {
                String fileName = models.get(i).getBackupFileName();

                file = new File(Constant.BACKUP_FOLDER);
                // The folder is checked on each pass; mkdirs also creates missing parent
                // directories.
                if (!file.exists())
                    file.mkdirs();

                // FileOutputStream truncates an existing file at this path, so a second backup to
                // the same name replaces the earlier copy.
                File outputFile = new File(file.getPath() + "/" + fileName);

                // Both streams are closed when the copy ends, on an error too.
                try (FileInputStream fis = new FileInputStream(models.get(i).getFile());
                     FileOutputStream fos = new FileOutputStream(outputFile)) {
                    byte[] buffer = new byte[1024];
                    int noOfBytes = 0;

                    // read returns -1 at end of file; a 3000-byte APK is copied in reads of 1024,
                    // 1024 and 952 bytes.
                    while ((noOfBytes = fis.read(buffer)) > 0) {
                        fos.write(buffer, 0, noOfBytes);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    failed = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                }
                // Sends the zero-based index of the app just handled to onProgressUpdate on the UI
                // thread, whether or not its copy succeeded.
                this.publishProgress(i);
            }
            // Null when models is empty or a copy failed, which makes onPostExecute show the
            // failure toast.
            return failed ? null : file;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(BackupApp.this, R.style.AppCompatAlertDialogStyle);
            final Typeface CR = Typeface.createFromAsset(getAssets(), "GOTHAM-ROUNDED-BOOK-58E8BC6D23D28_0.OTF");
            SpannableString s = new SpannableString("App Backup");
            // RelativeSizeSpan 1.05 draws the message 5 percent larger than the dialog's default
            // text size.
            s.setSpan(new RelativeSizeSpan(1.05f), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new CustomTypefaceSpan("", CR), 0, s.length(),
                    0);
            progressDialog.setMessage(s);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Progress is counted in apps, not bytes: with three apps the bar's maximum is 3.
            progressDialog.setMax(models.size());
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        public void onPostExecute(final File file) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (file != null) {
                AlertDialog.Builder bilder = new AlertDialog.Builder(BackupApp.this, R.style.AppCompatAlertDialogStyle);
                bilder.setCancelable(false);
                final Typeface CR = Typeface.createFromAsset(getAssets(), "GOTHAM-ROUNDED-BOOK-58E8BC6D23D28_0.OTF");
                final SpannableString s =
                        new SpannableString("Backup Completed");
                s.setSpan(new RelativeSizeSpan(1f), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(
                        new CustomTypefaceSpan("", CR), 0, s.length(),
                        0);

                final SpannableString s1 =
                        new SpannableString("App Location: " + Constant.BACKUP_FOLDER);
                s1.setSpan(new RelativeSizeSpan(1f), 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s1.setSpan(
                        new CustomTypefaceSpan("", CR), 0, s1.length(),
                        0);
                bilder.setTitle(s);
                bilder.setMessage(s1);
                bilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // After the user confirms, the selection is cleared and refresh reloads
                        // the app list; if a load is already running, only the snackbar appears.
                        bAdapter.resetSelected();
                        bAdapter.notifyDataSetChanged();
                        refresh(false);
                        dialogInterface.dismiss();
                    }
                });
                bilder.show();
            } else {
                Toast.makeText(BackupApp.this, "App backup failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Applies a given Typeface to a span of text; the dialogs in this activity use it on their
     * SpannableString titles and messages.
     */
    public class CustomTypefaceSpan extends TypefaceSpan {

        public final Typeface newType;

        public CustomTypefaceSpan(String family, Typeface type) {
            super(family);
            newType = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyCustomTypeFace(ds, newType);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyCustomTypeFace(paint, newType);
        }

        private void applyCustomTypeFace(Paint paint, Typeface tf) {
            int oldStyle;
            Typeface old = paint.getTypeface();
            // A paint with no typeface counts as NORMAL, so nothing needs faking from it.
            if (old == null) {
                oldStyle = Typeface.NORMAL;
            } else {
                oldStyle = old.getStyle();
            }

            // Styles the old typeface had but the new one lacks are faked. Example: old
            // BOLD_ITALIC (3) and new BOLD (1) give 3 & ~1 = 2, so only the italic skew is added;
            // a NORMAL new typeface would fake both.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                // A skew of -0.25 slants the glyphs to imitate italic.
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }
    }
}
