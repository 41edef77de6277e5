/*
 * Feeds a RecyclerView with post cards and passes every user action to a PostListAdapterListener
 * by position. Each card shows the circle, text and time, six like buttons and a comment button.
 * The adapter keeps the list reference it is given, so updateItem and removeItem change the
 * caller's list and then notify the view. The ViewHolder resolves clicks at click time through
 * getAdapterPosition, so they follow rows that moved after a removal.
 */
package com.weltaren.spootr2.listAdapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.weltaren.spootr2.R;
import com.weltaren.spootr2.model.Post;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Post> postList;
    private PostListAdapterListener listener;
    /**
     * Formats post times as year-month-day and 24-hour time in the device's default time zone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public interface PostListAdapterListener {
        void onDismissKeyboard();
        void onLikeButtonClick(int position, int nLikeType);
        void onCommentButtonClick(int position);
        void onReportMenuClick(int position);
        void onNotshowMenuClick(int position);
        void onEditMenuClick(int position);
        void onDeleteMenuClick(int position);
    }

    public PostListAdapter(Context _context, ArrayList<Post> _postList) {
        this.context = _context;
        this.postList = _postList;
    }

    public void setOnPostListener(PostListAdapterListener _listener) {
        this.listener = _listener;
    }

    // the callers hand in the list that this adapter already holds
    public void updateResults(ArrayList<Post> results) {
        // From here on, updateItem and removeItem act on the list passed in.
        this.postList = results;
        notifyDataSetChanged();
    }

    public void updateItem(int position, Post post) {
        postList.set(position, post);
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        postList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The touch listener returns false, so the RecyclerView still scrolls and handles clicks
        // while the keyboard is dismissed. It calls the listener directly, so setOnPostListener
        // must come before the first touch.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listener.onDismissKeyboard();
                return false;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Post post = postList.get(position);
        holder.circleText.setText(post.getStrCircleName());
        holder.contentText.setText(post.getStrContent());
        holder.timeText.setText(timeFormat.format(post.getPostTime()));
        // Each button shows its like type and count, e.g. "3: 12" when likeArray index 2 holds 12;
        // likeArray needs at least six entries.
        for (int i = 0; i < 6; i++) {
            holder.likeButtons[i].setText(String.format("%d: %d", i + 1, post.getLikeArray().get(i)));
            // nLikeType is 1-based: a type of 3 turns the third button red, and a type of 0 leaves
            // all of them black.
            holder.likeButtons[i].setTextColor(post.getnLikeType() == i + 1 ? Color.RED : Color.BLACK);
        }
        holder.commentButton.setText(String.format("Comments %d", post.getnCommentCount()));
        holder.commentButton.setTextColor(post.isCommented() ? Color.RED : Color.BLACK);
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        TextView circleText, contentText, timeText;
        Button[] likeButtons = new Button[6];
        Button commentButton, menuButton;

        public ViewHolder(View view) {
            super(view);
            circleText = (TextView) view.findViewById(R.id.text_post_circle);
            contentText = (TextView) view.findViewById(R.id.text_post_content);
            timeText = (TextView) view.findViewById(R.id.text_post_time);
            LinearLayout likeLayout = (LinearLayout) view.findViewById(R.id.layout_post_like);
            for (int i = 0; i < 6; i++) {
                // The six like buttons are made in code with equal weight, and each tag holds the
                // like type, 1 to 6, that onClick passes on.
                likeButtons[i] = new Button(context);
                likeButtons[i].setTag(i + 1);
                likeButtons[i].setOnClickListener(this);
                likeLayout.addView(likeButtons[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            commentButton = (Button) view.findViewById(R.id.button_post_comment);
            commentButton.setOnClickListener(this);
            menuButton = (Button) view.findViewById(R.id.button_post_menu);
            menuButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            // The comment and menu buttons are checked first, so any other view clicked here is a
            // like button, and its tag is its type.
            if (v == commentButton) {
                listener.onCommentButtonClick(getAdapterPosition());
            } else if (v == menuButton) {
                PopupMenu menu = new PopupMenu(context, v);
                // The post's isWrite flag picks the menu: Edit and Delete for the user's own post,
                // Report and Not show otherwise.
                if (postList.get(getAdapterPosition()).isWrite()) {
                    menu.getMenu().add("Edit");
                    menu.getMenu().add("Delete");
                } else {
                    menu.getMenu().add("Report");
                    menu.getMenu().add("Not show");
                }
                menu.setOnMenuItemClickListener(this);
                menu.show();
            } else {
                listener.onLikeButtonClick(getAdapterPosition(), (Integer) v.getTag());
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int position = getAdapterPosition();
            String title = item.getTitle().toString();
            // Menu items are matched by the titles set in onClick, so renaming one there needs the
            // same change here; any unmatched title goes to onNotshowMenuClick.
            if (title.equals("Edit")) {
                listener.onEditMenuClick(position);
            } else if (title.equals("Delete")) {
                listener.onDeleteMenuClick(position);
            } else if (title.equals("Report")) {
                listener.onReportMenuClick(position);
            } else {
                listener.onNotshowMenuClick(position);
            }
            return true;
        }
    }
}
