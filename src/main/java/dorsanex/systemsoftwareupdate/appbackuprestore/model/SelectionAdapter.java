package dorsanex.systemsoftwareupdate.appbackuprestore.model;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that keeps the selection which the screens' selection mode makes, by row of the
 * list as currently shown.
 */
public abstract class SelectionAdapter<T> extends BaseAdapter {
    public List<T> selected = new ArrayList<>();

    /**
     * The rows currently shown.
     */
    public abstract List<T> rows();

    @Override
    public int getCount() {
        return rows().size();
    }

    @Override
    public T getItem(int i) {
        return rows().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setSelected(int i, boolean b) {
        T item = getItem(i);
        selected.remove(item);
        if (b)
            selected.add(item);
    }

    public void selectAll() {
        selected.clear();
        selected.addAll(rows());
    }

    public void resetSelected() {
        selected.clear();
    }

    // The selected items among the rows shown, in list order
    public List<T> getSelected() {
        List<T> list = new ArrayList<>();
        for (T item : rows()) {
            if (selected.contains(item))
                list.add(item);
        }
        return list;
    }
}
