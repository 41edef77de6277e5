/*
 * Robolectric tests for LeftMenuView against a scripted server. Each test queues replies with
 * respond, reads the sent form fields with fields, and waits with awaitDialogClosed before
 * checking the rows. The tests fix the row order as own circle, "Circles Near You", then "Trending
 * Topics". They check how joining, leaving, a failed join and searching move rows and change
 * counts.
 */
package com.weltaren.spootr2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.ListView;
import android.widget.SearchView;

import com.weltaren.spootr2.common.SharedData;
import com.weltaren.spootr2.model.Circle;
import com.weltaren.spootr2.view.LeftMenuView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuViewTest extends ServerTest {
    /**
     * Circles with circle_type 0 are expected in the near section and type 1 under trending, and
     * their names gain a "#" prefix.
     */
    private static final String CIRCLES = "[{\"id\":1,\"name\":\"coffee\",\"user_count\":2,\"circle_type\":0},"
            + "{\"id\":2,\"name\":\"tea\",\"user_count\":1,\"circle_type\":0},{\"id\":3,\"name\":\"news\",\"user_count\":5,\"circle_type\":1}]";

    private LeftMenuView menu;
    private ListView listView;
    private int changes;

    @Before
    public void setUp() {
        open();
    }

    private void open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The reply is queued before the menu is built, because the tests expect the location
        // request sent on construction to receive it.
        respond("200", CIRCLES);
        menu = new LeftMenuView(activity, 7, 52.5f, 13.4f);
        menu.setOnMenuListener(new LeftMenuView.LeftMenuListener() {
            public void onCircleChanged() {
                changes++;
            }
        });
        listView = (ListView) menu.findViewById(R.id.listview_leftmenu);
    }

    private String rows() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Circle circle = (Circle) listView.getAdapter().getItem(i);
            // Each row prints as the name, then a space and the user count unless it is a header,
            // then "*" when joined, ending with "|", e.g. "#coffee 3*|".
            text.append(circle.getStrName()).append(circle.isHeader() ? "" : " " + circle.getnUserCount()).append(circle.isJoined() ? "*" : "").append("|");
        }
        return text.toString();
    }

    @Test
    public void loadsNearAndTrendingCirclesInTheirSections() throws Exception {
        Map<String, String> request = fields();
        assertEquals("getCirclesByLocation", request.get("action"));
        assertEquals("7", request.get("user_id"));
        assertEquals("52.5", request.get("latitude"));
        assertEquals("13.4", request.get("longitude"));
        awaitDialogClosed();
        assertEquals("Circles Near You|#coffee 2|#tea 1|Trending Topics|#news 5|", rows());
        assertEquals("#news", SharedData.getInstance().getTrendingCircles().get(0).getStrName());

        // SharedData outlives the menu, so a circle stored there shows first, marked joined, when
        // the menu is rebuilt.
        SharedData.getInstance().setMyCircle(new Circle(9, "#mine", 4, true, false));
        open();
        awaitDialogClosed();
        assertEquals("#mine 4*|Circles Near You|#coffee 2|#tea 1|Trending Topics|#news 5|", rows());
    }

    @Test
    public void searchFiltersByNameAndEmptyQueryRestores() throws Exception {
        awaitDialogClosed();
        SearchView searchView = (SearchView) menu.findViewById(R.id.searchView);
        searchView.setQuery("CO", false);
        assertEquals("Circles Near You|#coffee 2|Trending Topics|", rows());
        searchView.setQuery("", false);
        assertEquals("Circles Near You|#coffee 2|#tea 1|Trending Topics|#news 5|", rows());
    }

    @Test
    public void joinThenLeaveACircle() throws Exception {
        // Takes the location request so that the next fields call reads the join request.
        fields();
        awaitDialogClosed();
        respond("500");
        listView.performItemClick(null, 1, 0);
        fields();
        awaitDialogClosed();
        // A "500" reply must leave the rows and the change count untouched.
        assertEquals("Circles Near You|#coffee 2|#tea 1|Trending Topics|#news 5|", rows());
        assertEquals(0, changes);

        respond("200");
        listView.performItemClick(null, 1, 0);
        Map<String, String> request = fields();
        assertEquals("joinCircle", request.get("action"));
        assertEquals("7", request.get("user_id"));
        assertEquals("1", request.get("circle_id"));
        awaitDialogClosed();
        // Joining moves the circle to the top, adds one to its count and makes it the own circle
        // in SharedData.
        assertEquals("#coffee 3*|Circles Near You|#tea 1|Trending Topics|#news 5|", rows());
        assertSame(listView.getAdapter().getItem(0), SharedData.getInstance().getMyCircle());
        assertEquals(1, changes);

        respond("200");
        listView.performItemClick(null, 0, 0);
        assertEquals("exitCircle", fields().get("action"));
        awaitDialogClosed();
        // Leaving puts the circle back at the end of its section with its count lowered again.
        assertEquals("Circles Near You|#tea 1|#coffee 2|Trending Topics|#news 5|", rows());
        assertNull(SharedData.getInstance().getMyCircle());
        assertEquals(2, changes);
    }

    @Test
    public void joinDuringSearchCountsOnce() throws Exception {
        awaitDialogClosed();
        respond("200");
        listView.performItemClick(null, 1, 0);
        awaitDialogClosed();
        ((SearchView) menu.findViewById(R.id.searchView)).setQuery("e", false);
        respond("200");
        // With "e" every circle still matches, so position 4 is "#news". Joining it must raise its
        // count once, to 6, and return "#coffee" to the near section.
        listView.performItemClick(null, 4, 0);
        awaitDialogClosed();
        assertEquals("#news 6*|Circles Near You|#tea 1|#coffee 2|Trending Topics|", rows());
    }
}
