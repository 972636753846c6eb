package dorsanex.systemsoftwareupdate.ad;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dorsanex.systemsoftwareupdate.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Grid adapter for the promoted apps: one cell per entry with its name and icon. The icons are
 * fetched once, in the background, and kept on each entry with setBmp.
 */
public class adAdapter extends BaseAdapter {
    public StartActivity activity;
    public ArrayList<AdData_Icon> list;

    public adAdapter(StartActivity activity, ArrayList<AdData_Icon> list) {
        this.activity = activity;
        this.list = list;
        new IconTask().execute();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.ad_item, parent, false);
        }
        AdData_Icon item = list.get(position);
        ((TextView) convertView.findViewById(R.id.ad_name)).setText(item.getApp_name());
        // Until its icon has arrived, a cell shows the placeholder from the layout.
        if (item.getBmp() != null) {
            ((ImageView) convertView.findViewById(R.id.ad_icon)).setImageBitmap(item.getBmp());
        }
        return convertView;
    }

    class IconTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            for (AdData_Icon item : list) {
                if (item.getBmp() != null) {
                    continue;
                }
                // A failed icon is logged and skipped; the cell keeps its placeholder.
                try {
                    InputStream in = new URL(item.getApp_icon()).openStream();
                    item.setBmp(BitmapFactory.decodeStream(in));
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            notifyDataSetChanged();
        }
    }
}
