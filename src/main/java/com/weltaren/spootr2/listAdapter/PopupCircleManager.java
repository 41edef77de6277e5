/*
 * Builds a single-choice list of circles for a popup from SharedData at the moment the manager is
 * created: the user's own circle first if there is one, then the suggested circles, then the
 * trending ones. The circle whose id matches selectedCircle starts checked. Tapping a row reports
 * the circle at that position to the listener set with setListener.
 */
package com.weltaren.spootr2.listAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weltaren.spootr2.R;
import com.weltaren.spootr2.common.SharedData;
import com.weltaren.spootr2.model.Circle;

import java.util.ArrayList;

public class PopupCircleManager {
    private View view;
    private PostCircleListener listener;

    public interface PostCircleListener {
        void onSelectCircle(Circle circle);
    }

    public PopupCircleManager(Context context, int resource, Circle selectedCircle) {
        view = LayoutInflater.from(context).inflate(resource, null);

        SharedData sharedData = SharedData.getInstance();
        // circles and names are filled in the same order, so a row's position indexes both lists.
        // Later changes in SharedData do not reach this list.
        final ArrayList<Circle> circles = new ArrayList<Circle>();
        if (sharedData.getMyCircle() != null) {
            circles.add(sharedData.getMyCircle());
        }
        circles.addAll(sharedData.getSuggestCircles());
        circles.addAll(sharedData.getTrendingCircles());

        ArrayList<String> names = new ArrayList<String>();
        for (Circle circle : circles) {
            names.add(circle.getStrName());
        }

        ListView listView = (ListView) view.findViewById(R.id.listview_popup_circle);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        for (int i = 0; i < circles.size(); i++) {
            // In single-choice mode each check clears the previous one, so if an id appears twice
            // the later row stays checked.
            if (selectedCircle != null && circles.get(i).getnId() == selectedCircle.getnId()) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
                if (listener != null) {
                    listener.onSelectCircle(circles.get(position));
                }
            }
        });
    }

    public void setListener(PostCircleListener _listener) {
        this.listener = _listener;
    }

    public View getView() {
        return view;
    }
}
