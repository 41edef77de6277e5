/*
 * Robolectric tests of the main screen's two drawer menus, run against the local server from
 * ServerTest. The first test queues one circle, starts MainActivity and checks three things: the
 * circle request it sends, the left list built from the answer, and the right menu's picture and
 * badge. It then presses the post button, which must start ProfileActivity and close the drawer.
 * The second test builds RightMenuView alone on a bare Activity. It checks that each button
 * reaches its own listener method, and that refreshView redraws the badge from the shared
 * notificationCount.
 */
package com.weltaren.spootr2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaren.spootr2.activity.MainActivity;
import com.weltaren.spootr2.activity.ProfileActivity;
import com.weltaren.spootr2.common.SharedData;
import com.weltaren.spootr2.model.Circle;
import com.weltaren.spootr2.view.RightMenuView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    @Test
    public void startShowsBothMenusAndPostOpensProfile() throws Exception {
        // Set before the activity is built, so the right menu shows 3 from its first drawing.
        SharedData.getInstance().notificationCount = 3;
        // Queued before setup() because the activity asks for circles while starting, and the
        // server answers requests in the order answers were queued.
        respond("200", "[{\"id\":1,\"name\":\"coffee\",\"user_count\":2,\"circle_type\":0}]");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("getCirclesByLocation", fields().get("action"));

        final ListView circles = (ListView) activity.findViewById(R.id.listview_leftmenu);
        // The server sent one circle but the list ends with three items, so the adapter adds rows
        // of its own. The queued circle lands at position 1, with its name given a leading "#".
        await(() -> circles.getAdapter().getCount() == 3);
        assertEquals("#coffee", ((Circle) circles.getAdapter().getItem(1)).getStrName());
        assertTrue(((ImageView) activity.findViewById(R.id.image_menu_user)).getDrawable() != null);
        assertEquals("3", ((TextView) activity.findViewById(R.id.text_menu_notification)).getText().toString());

        // The DrawerLayout is found as the first child of the content view rather than by id.
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Passing false opens the drawer without animation, so it is already open when the button
        // is clicked.
        drawer.openDrawer(Gravity.END, false);
        activity.findViewById(R.id.button_menu_post).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Closing after the post click is animated. One second of looper time lets the scroller
        // finish, computeScroll applies the final position, and the last idle runs the callbacks
        // that mark the drawer closed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(Gravity.END));
    }

    @Test
    public void rightMenuButtonsReachTheirCallsAndRefreshShowsCount() {
        final List<String> calls = new ArrayList<>();
        // A bare Activity is enough here: the view is tested without MainActivity or any queued
        // answer.
        RightMenuView menu = new RightMenuView(Robolectric.buildActivity(android.app.Activity.class).setup().get(), "empty.png");
        menu.setOnRightMenuListener(new RightMenuView.RightMenuListener() {
            public void onPostClicked() { calls.add("post"); }
            public void onNotificationClicked() { calls.add("notification"); }
            public void onSettingClicked() { calls.add("setting"); }
            public void onRulesClicked() { calls.add("rules"); }
            public void onInviteClicked() { calls.add("invite"); }
        });
        // The order of ids matches the order of names expected in the list below.
        int[] ids = {R.id.button_menu_post, R.id.button_notification, R.id.button_settings, R.id.button_rules, R.id.button_invite};
        for (int id : ids) {
            menu.findViewById(id).performClick();
        }
        assertEquals(List.of("post", "notification", "setting", "rules", "invite"), calls);

        TextView count = (TextView) menu.findViewById(R.id.text_menu_notification);
        // ServerTest resets notificationCount to 0 before each test, and a zero count shows as
        // empty text, not "0".
        menu.refreshView();
        assertEquals("", count.getText().toString());
        SharedData.getInstance().notificationCount = 5;
        menu.refreshView();
        assertEquals("5", count.getText().toString());
    }
}
