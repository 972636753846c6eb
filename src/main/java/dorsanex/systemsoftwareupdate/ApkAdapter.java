/*
 * Supplies list rows that describe installed packages, each showing a package's icon, label,
 * version name, and install and last-update dates. getView inflates a row and caches its views in
 * a ViewHolder only when no recycled view is offered, then rebinds the package data on every call.
 * Fonts come from asset files, and the action label's text depends on the static HomePage.page at
 * the moment the row is created.
 */
package dorsanex.systemsoftwareupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ApkAdapter extends BaseAdapter {
    public Activity context;
    public List<PackageInfo> packageList;
    public PackageManager packageManager;

    /**
     * Keeps the given list itself, so getCount and getItem always reflect its current contents;
     * the PackageManager resolves icons and labels.
     */
    public ApkAdapter(Activity context, List<PackageInfo> applist, PackageManager packageManager) {
        this.context = context;
        this.packageList = applist;
        this.packageManager = packageManager;
    }

    @SuppressLint("SimpleDateFormat")
    private String setDateFormat(long value) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date(value));
    }

    @Override
    public int getCount() {
        return packageList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return packageList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @SuppressLint("NewApi")

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        ApkAdapter.ViewHolder holder;

        // Setup happens only for a new row; a recycled view already carries its ViewHolder in its
        // tag, which is read back below.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.apk_adptr, null);
            holder = new ApkAdapter.ViewHolder();
            holder.appName = convertView.findViewById(R.id.appname);
            holder.icon = convertView.findViewById(R.id.icon_iv);
            holder.installDate = convertView.findViewById(R.id.install_tv);
            holder.lastModified = convertView.findViewById(R.id.lastmodify);
            holder.version = convertView.findViewById(R.id.version_tv);

            holder.installLabel = convertView.findViewById(R.id.ins1);
            holder.lastModifiedLabel = convertView.findViewById(R.id.lst1);
            holder.versionLabel = convertView.findViewById(R.id.ver);
            holder.infoLabel = convertView.findViewById(R.id.img);
            holder.infoLabel.setText(Html.fromHtml("<p><u>INFO" + "</u></p>"));

            Typeface typeface1 = Typeface.createFromAsset(convertView.getResources().getAssets(), Constants.appFontTitle);
            holder.appName.setTypeface(typeface1);
            holder.version.setTypeface(typeface1);
            holder.versionLabel.setTypeface(typeface1);
            holder.installDate.setTypeface(typeface1);
            holder.installLabel.setTypeface(typeface1);
            holder.lastModified.setTypeface(typeface1);
            holder.lastModifiedLabel.setTypeface(typeface1);
            holder.infoLabel.setTypeface(typeface1);

            // The label is chosen once at creation, so a recycled row keeps the text that matched
            // HomePage.page when it was built.
            if (HomePage.page == 3) {
                holder.infoLabel.setText(Html.fromHtml("<p><u>Uninstall" + "</u></p>"));
            } else {
                holder.infoLabel.setText(Html.fromHtml("<p><u>INFO" + "</u></p>"));
            }
            convertView.setTag(holder);

        } else {

            holder = (ApkAdapter.ViewHolder) convertView.getTag();
        }

        // Binding runs for new and recycled rows alike, so each field set here overwrites what the
        // previous package left in the view.
        PackageInfo packageInfo = (PackageInfo) getItem(position);

        Drawable drawable = packageManager.getApplicationIcon(packageInfo.applicationInfo);
        String appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
        holder.icon.setImageDrawable(drawable);
        holder.appName.setText(appName);
        // This font is loaded on every call and applied after binding, so it replaces the title
        // font set above on the version and both date fields.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "GOTHAM-ROUNDED-BOOK-58E8BC6D23D28_0.OTF");
        holder.installDate.setText(setDateFormat(packageInfo.firstInstallTime));
        holder.lastModified.setText(setDateFormat(packageInfo.lastUpdateTime));
        holder.version.setText(packageInfo.versionName);
        holder.version.setTypeface(typeface);
        holder.installDate.setTypeface(typeface);
        holder.lastModified.setTypeface(typeface);


        return convertView;
    }

    /**
     * Holds the row's views so recycled rows skip repeated findViewById lookups.
     */
    private class ViewHolder {
        public TextView appName;
        public ImageView icon;
        public TextView installDate;
        public TextView lastModified;
        public TextView version;
        public TextView installLabel;
        public TextView lastModifiedLabel;
        public TextView versionLabel;
        public TextView infoLabel;
    }
}
