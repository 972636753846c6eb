/*
 * Lists backed-up APK files loaded by Utils.loadBackupAPK, with a banner ad loaded above the list.
 * Tapping a row opens a dialog that shares or deletes that file, and deleting reloads the list
 * from disk. refreshList rebuilds apkList and rAdapter on each call and toggles the not-found
 * layout. It runs from onCreateView and again from onResume, so the views it touches must already
 * be bound. On releases that parse to 5 or higher, the hosting activity's status bar is also
 * recoloured.
 */
package dorsanex.systemsoftwareupdate.Extra;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dorsanex.systemsoftwareupdate.R;
import dorsanex.systemsoftwareupdate.appbackuprestore.model.RestoreListAdapter;
import dorsanex.systemsoftwareupdate.appbackuprestore.model.RestoreModel;
import dorsanex.systemsoftwareupdate.appbackuprestore.model.Utils;

import java.util.ArrayList;
import java.util.List;

public class BackUpListFragment extends Fragment {

    /**
     * Both apkList and rAdapter are replaced outright by refreshList, so any reference kept from
     * before a refresh points at the old data.
     */
    public List<RestoreModel> apkList = new ArrayList<>();
    public ListView listView;
    public LinearLayout lyt_not_found;
    public ProgressBar progressBar;
    public RestoreListAdapter rAdapter;
    public AdView mAdView;

    /**
     * Files that no longer exist are skipped. The caller reloads the list from disk afterwards, so
     * the rows shown match what actually remains.
     */
    private void deleteApkFiles(List<RestoreModel> list) {
        for (RestoreModel model : list) {
            if (model.getFile().exists()) {
                model.getFile().delete();
            }
        }

    }


    /**
     * Position i indexes rAdapter, which lines up with list rows because refreshList sets that
     * same adapter on listView.
     */
    private void dialogApkFileOption(int i) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.backlist_dialog);
        // A transparent window background lets only the layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "GOTHAM-ROUNDED-BOOK-58E8BC6D23D28_0.OTF");


        // The row is captured once, so both buttons act on this file even if the list is refreshed
        // while the dialog is open.
        final RestoreModel apkfile = rAdapter.getItem(i);

        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        tv.setTypeface(font);

        TextView share = (TextView) dialog.findViewById(R.id.share);
        share.setTypeface(font);

        TextView delete = (TextView) dialog.findViewById(R.id.delete);
        delete.setTypeface(font);



        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The file is sent as a file URI with a generic type and a read-grant flag, so the
                // chooser offers any app that accepts a stream.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(apkfile.getFile()));
                intent.setType("*/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                // The one file is wrapped in a list so the bulk delete helper can be reused;
                // refreshList then re-reads the backups.
                List<RestoreModel> list = new ArrayList<>();
                list.add(apkfile);
                deleteApkFiles(list);
                refreshList();
            }
        });
        dialog.show();

    }

    /**
     * Parses up to the first two characters of the release string as a float. For example, "8.1"
     * gives "8." and so 8.0, "12" gives 12.0, and a string that fails to parse gives 0.
     */
    @SuppressLint("UseValueOf")
    public static float getAPIVerison() {
        Float f = null;
        try {
            // Leading part of the release string, e.g. "5." or "10"
            String release = Build.VERSION.RELEASE;
            String s = release.substring(0, Math.min(2, release.length()));
            f = new Float(s);

        } catch (NumberFormatException unused) {
        }
        // A null result means parsing failed, and the 0 fallback keeps callers below any version
        // threshold.
        return f != null ? f : 0f;
    }

    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.restore_activity, viewGroup, false);

        mAdView = (AdView) inflate.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        listView = (ListView) inflate.findViewById(R.id.restore_list);
        progressBar = (ProgressBar) inflate.findViewById(R.id.progressBar);
        lyt_not_found = (LinearLayout) inflate.findViewById(R.id.res_not_found);
        // This must come after the findViewById calls, because refreshList writes to listView and
        // lyt_not_found.
        refreshList();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                dialogApkFileOption(i);
            }
        });

        Window window = getActivity().getWindow();
        // A release of "7.0" yields 7.0 and gets the coloured status bar. A parse failure yields 0
        // and leaves the window flags unchanged.
        if (getAPIVerison() >= 5.0f) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        return inflate;
    }

    public static Fragment newInstance() {
        return new BackUpListFragment();
    }


    /**
     * Reloads on each resume so that backups added or removed while the fragment was away are
     * picked up.
     */
    public void onResume() {
        super.onResume();
        refreshList();
    }


    public void refreshList() {
        apkList = Utils.loadBackupAPK(getContext());
        rAdapter = new RestoreListAdapter(getContext(), apkList);
        listView.setAdapter(rAdapter);
        // An empty result shows the not-found layout in place of rows; any backups hide it again.
        if (apkList.size() == 0) {
            lyt_not_found.setVisibility(View.VISIBLE);
        } else {
            lyt_not_found.setVisibility(View.GONE);
        }
    }


    private void restoreApkFiles(List<RestoreModel> list) {
        for (RestoreModel model : list) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setDataAndType(Uri.fromFile(model.getFile()), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }
}
