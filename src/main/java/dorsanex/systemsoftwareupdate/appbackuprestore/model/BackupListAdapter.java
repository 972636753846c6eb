/*
 * Lists installed apps for BackupApp, with a name search on top of SelectionAdapter's selection.
 * items keeps the full list and shown keeps the rows the last search kept; rows() hands shown to
 * the base class, so the count, positions, selectAll and getSelected all follow the search.
 * getFilter builds a new shown list from items and swaps it in, and getView fills each row from
 * the model at a shown position.
 */
package dorsanex.systemsoftwareupdate.appbackuprestore.model;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import dorsanex.systemsoftwareupdate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of installed apps for BackupApp: icon, name, version and the "Backed up" mark.
 */
public class BackupListAdapter extends SelectionAdapter<BackupModel> implements Filterable {
    public Context context;
    // All apps, and the ones the search currently shows
    public List<BackupModel> items;
    public List<BackupModel> shown;
    /**
     * Loaded once in the constructor and reused for every row, so getView never reads the asset
     * again.
     */
    public Typeface CR;

    public BackupListAdapter(Context context, List<BackupModel> items) {
        this.context = context;
        this.items = items;
        // With no search yet, shown is the very same list as items.
        this.shown = items;
        CR = Typeface.createFromAsset(context.getAssets(), "GOTHAM-ROUNDED-BOOK-58E8BC6D23D28_0.OTF");
    }

    @Override
    public List<BackupModel> rows() {
        return shown;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused, but every field below is set again, so no text, icon or mark
        // from an earlier row remains.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.backup_item, viewGroup, false);
        BackupModel model = getItem(i);
        ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
        TextView name = (TextView) view.findViewById(R.id.app_name);
        TextView version = (TextView) view.findViewById(R.id.app_version);
        TextView mark = (TextView) view.findViewById(R.id.backup_mark);
        name.setTypeface(CR);
        version.setTypeface(CR);
        mark.setTypeface(CR);
        icon.setImageDrawable(model.getApp_icon());
        name.setText(model.getApp_name());
        version.setText(model.getVersion_name());
        // GONE takes the mark out of the layout, so rows without a backup close up the space.
        mark.setVisibility(model.isBackup_exist() ? View.VISIBLE : View.GONE);
        return view;
    }

    // Keeps the apps whose name holds the typed text, case aside
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes the empty string, which every name contains, so
                // clearing the search brings back all apps; for example "no" matches "Notes" once
                // both are lowercased.
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                List<BackupModel> list = new ArrayList<>();
                // Each search starts again from the full items list, not from the rows the last
                // search left.
                for (BackupModel model : items) {
                    if (model.getApp_name().toLowerCase().contains(text))
                        list.add(model);
                }
                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering off the main thread and publishResults on it; the
                // selection list is not touched, so selected apps hidden by a search come back in
                // getSelected once they are shown again.
                shown = (List<BackupModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
