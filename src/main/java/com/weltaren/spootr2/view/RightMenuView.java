/*
 * Builds a side menu with the user's picture, a notification count and five action buttons. Each
 * button click is routed through onClick to the matching RightMenuListener method. refreshView
 * reads the count from SharedData and can be called again whenever that count changes.
 */
package com.weltaren.spootr2.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.spootr2.R;
import com.weltaren.spootr2.common.SharedData;

import java.io.IOException;
import java.io.InputStream;

public class RightMenuView extends RelativeLayout implements View.OnClickListener {
    private Context context;

    private RightMenuListener mListener;
    private TextView notificationNumberText;

    /**
     * Each method corresponds to one of the five buttons in the layout.
     */
    public interface RightMenuListener {
        void onPostClicked();
        void onNotificationClicked();
        void onSettingClicked();
        void onRulesClicked();
        void onInviteClicked();
    }

    /**
     * The picture is read from the app assets by the given file name. If it cannot be opened, the
     * error is logged and the image view keeps whatever the layout gave it.
     */
    public RightMenuView(Context _context, String _userPictureName) {
        super(_context);

        this.context = _context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.right_menu, this);

        Button button_post = (Button)view.findViewById(R.id.button_menu_post);
        Button button_notification = (Button)view.findViewById(R.id.button_notification);
        Button button_setting = (Button)view.findViewById(R.id.button_settings);
        Button button_rules = (Button)view.findViewById(R.id.button_rules);
        Button button_invite = (Button)view.findViewById(R.id.button_invite);

        button_post.setOnClickListener(this);
        button_notification.setOnClickListener(this);
        button_setting.setOnClickListener(this);
        button_rules.setOnClickListener(this);
        button_invite.setOnClickListener(this);

        ImageView imageView_user = (ImageView)view.findViewById(R.id.image_menu_user);
        try {
            InputStream inputStream = context.getAssets().open(_userPictureName);
            Drawable drawable = Drawable.createFromStream(inputStream, null);
            imageView_user.setImageDrawable(drawable);
            inputStream.close();
        } catch (IOException e){
            e.printStackTrace();
        }

        notificationNumberText = (TextView)view.findViewById(R.id.text_menu_notification);
        // Called last, because it needs the notification text view found just above.
        refreshView();
    }

    /**
     * A count of zero or less shows empty text instead of "0"; for example, a count of 3 shows
     * "3".
     */
    public void refreshView() {
        int nCount = SharedData.getInstance().notificationCount;
        String notificationNumber = "";
        if (nCount > 0) {
            notificationNumber = String.valueOf(nCount);
        }
        this.notificationNumberText.setText(notificationNumber);
    }

    public void setOnRightMenuListener(RightMenuListener _listener) {
        this.mListener = _listener;
    }

    /**
     * This view is the click listener for all five buttons, so the clicked view's id selects the
     * callback. Clicks are ignored until a listener is set.
     */
    @Override
    public void onClick(View view) {
        if (mListener != null) {
            switch (view.getId()) {
                case R.id.button_menu_post:
                    mListener.onPostClicked();
                    break;
                case R.id.button_notification:
                    mListener.onNotificationClicked();
                    break;
                case R.id.button_settings:
                    mListener.onSettingClicked();
                    break;
                case R.id.button_rules:
                    mListener.onRulesClicked();
                    break;
                case R.id.button_invite:
                    mListener.onInviteClicked();
                    break;
                default:
                    break;
            }
        }
    }
}
