/*
 * Builds the main screen in code as a DrawerLayout with a left menu of circles and a right menu,
 * both fed from values stored in the "my_prefs" preferences. The activity listens to both menus:
 * every menu event closes the open drawers, and choosing posts also opens ProfileActivity.
 */
package com.weltaren.spootr2.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;

import com.weltaren.spootr2.view.LeftMenuView;
import com.weltaren.spootr2.view.RightMenuView;

public class MainActivity extends AppCompatActivity implements LeftMenuView.LeftMenuListener, RightMenuView.RightMenuListener {
    private DrawerLayout drawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences("my_prefs", MODE_PRIVATE);
        // On a first run the defaults apply: user 0, picture "empty.png" and a location of 0, 0.
        int nUserId = preferences.getInt("user_id", 0);
        String pictureName = preferences.getString("picture_name", "empty.png");
        Float latitude = preferences.getFloat("latitude", 0);
        Float longitude = preferences.getFloat("longitude", 0);

        drawerLayout = new DrawerLayout(this);
        // 280 dp converted to pixels, e.g. 560 px on a screen with density 2.0; both drawers use
        // this width.
        int width = (int) (280 * getResources().getDisplayMetrics().density);

        LeftMenuView leftMenu = new LeftMenuView(this, nUserId, latitude, longitude);
        leftMenu.setOnMenuListener(this);
        // Gravity START and END decide which edge each drawer slides from; the left menu gets the
        // user id and the stored location.
        drawerLayout.addView(leftMenu, new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));

        RightMenuView rightMenu = new RightMenuView(this, pictureName);
        rightMenu.setOnRightMenuListener(this);
        drawerLayout.addView(rightMenu, new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));

        setContentView(drawerLayout);
    }

    @Override
    public void onCircleChanged() {
        drawerLayout.closeDrawers();
    }

    @Override
    public void onPostClicked() {
        drawerLayout.closeDrawers();
        startActivity(new Intent(this, ProfileActivity.class));
    }

    @Override
    public void onNotificationClicked() {
        drawerLayout.closeDrawers();
    }

    @Override
    public void onSettingClicked() {
        drawerLayout.closeDrawers();
    }

    @Override
    public void onRulesClicked() {
        drawerLayout.closeDrawers();
    }

    @Override
    public void onInviteClicked() {
        drawerLayout.closeDrawers();
    }
}
