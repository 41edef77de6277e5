/*
 * Draws Circle rows from the item_circle layout for a ListView and tells header rows apart from
 * real circles.
 */
package com.weltaren.spootr2.listAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weltaren.spootr2.R;
import com.weltaren.spootr2.model.Circle;

import java.util.ArrayList;

public class CircleListAdapter extends ArrayAdapter<Circle> {
    private Context context;

    public CircleListAdapter(Context _context, int _resource, ArrayList<Circle> _items) {
        super(_context, _resource, _items);
        this.context = _context;
    }

    // the callers hand in the list that this adapter already holds
    public void updateResults(ArrayList<Circle> results) {
        // Only redraws: the rows come from the list given to the constructor, so callers must
        // change that list before calling this.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, and every view property is set below on each call, so a
        // reused row never keeps an earlier row's look.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_circle, parent, false);
        }
        Circle item = getItem(position);

        TextView nameText = (TextView) convertView.findViewById(R.id.text_circle_name);
        TextView countText = (TextView) convertView.findViewById(R.id.text_circle_count);
        TextView joinedText = (TextView) convertView.findViewById(R.id.text_circle_joined);

        nameText.setText(item.getStrName());
        // Header rows get a grey background and no count; the joined label shows only for circles
        // the user is in.
        convertView.setBackgroundColor(item.isHeader() ? 0xFFDDDDDD : 0xFFFFFFFF);
        countText.setVisibility(item.isHeader() ? View.GONE : View.VISIBLE);
        countText.setText(String.valueOf(item.getnUserCount()));
        joinedText.setVisibility(item.isJoined() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
