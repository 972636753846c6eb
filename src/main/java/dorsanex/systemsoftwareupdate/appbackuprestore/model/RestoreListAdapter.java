/*
 * Lists the backed-up APK files for the restore screen, showing each row's file name and size.
 * rows() returns the list exactly as given, so SelectionAdapter's positions and selection index
 * into it directly, with no search in between.
 */
package dorsanex.systemsoftwareupdate.appbackuprestore.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dorsanex.systemsoftwareupdate.R;

import java.util.List;

/**
 * Rows of backed-up APK files: file name and size.
 */
public class RestoreListAdapter extends SelectionAdapter<RestoreModel> {
    public Context context;
    public List<RestoreModel> items;
    public Typeface CR;

    public RestoreListAdapter(Context context, List<RestoreModel> items) {
        this.context = context;
        this.items = items;
        // Loaded once here and set on both text views of every row.
        CR = Typeface.createFromAsset(context.getAssets(), "GOTHAM-ROUNDED-BOOK-58E8BC6D23D28_0.OTF");
    }

    @Override
    public List<RestoreModel> rows() {
        return items;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.restore_item, viewGroup, false);
        RestoreModel model = getItem(i);
        TextView name = (TextView) view.findViewById(R.id.file_name);
        TextView size = (TextView) view.findViewById(R.id.file_size);
        name.setTypeface(CR);
        size.setTypeface(CR);
        name.setText(model.getName());
        // The size comes from the file's length each time the row is bound, so a file that changed
        // on disk shows its new size at the next redraw.
        size.setText(Formatter.formatFileSize(context, model.getSize()));
        return view;
    }
}
