// Stand-in for DragListView's adapter base (com.lunger.draglistview.DragListAdapter): holds the list the view reorders.
package com.lunger.draglistview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class DragListAdapter extends BaseAdapter {

    protected final Context context;
    protected final ArrayList<String> items;

    public DragListAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Moves the item at from to position to, shifting the ones between. */
    public void update(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= items.size() || to >= items.size()) {
            return;
        }
        String item = items.remove(from);
        items.add(to, item);
        notifyDataSetChanged();
    }
}
