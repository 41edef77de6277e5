/*
 * Shows the comments of one post and lets the user add one, using the same HTTP endpoint for both.
 * onCreate takes the Post from the launching Intent, wires the list and the back and send buttons,
 * and starts the first load. After addComment gets status "200" back, it raises the post's comment
 * count, marks the post commented and calls getComments again, which replaces the whole list. The
 * back button returns the possibly changed Post to the caller as the activity result.
 */
package com.weltaren.spootr2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltaren.spootr2.R;
import com.weltaren.spootr2.common.KeyUtil;
import com.weltaren.spootr2.common.SharedData;
import com.weltaren.spootr2.model.Post;

import net.louislam.android.L;

import org.apache.http.Header;
import org.json.JSONArray;

import java.util.ArrayList;

public class CommentActivity extends AppCompatActivity {
    private static final String URL = "http://api.social-app.example/api/db_api_v2.php";

    private Post post;
    private EditText editText;
    /**
     * Backing list of the ArrayAdapter; getComments refills it in place, so the adapter shows the
     * change after notifyDataSetChanged.
     */
    private ArrayList<String> commentList = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // The caller must put a Post under the "post" extra: both requests read its id, so the
        // screen cannot work without one.
        post = (Post) getIntent().getSerializableExtra("post");
        editText = (EditText) findViewById(R.id.editText_comment);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, commentList);
        ((ListView) findViewById(R.id.listview_comment)).setAdapter(adapter);

        Button backButton = (Button) findViewById(R.id.button_comment_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyUtil.hideSoftKeyboard(CommentActivity.this);

                // Sending the Post back lets the caller pick up the comment count and commented
                // flag that addComment changed.
                Intent intent = new Intent();
                intent.putExtra("post", post);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ImageButton sendButton = (ImageButton) findViewById(R.id.button_comment_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });

        getComments();
    }

    private void getComments() {
        RequestParams params = new RequestParams();
        params.put("action", "getComments");
        params.put("post_id", post.getnId());

        SharedData.getInstance().httpClient.post(getApplicationContext(), URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The reply is a JSON array. Element 0 holds a "status" string and element 1
                    // holds the comment objects, whose "content" fields become the rows in order.
                    JSONArray array = new JSONArray(new String(response, "UTF-8"));
                    if (array.getJSONObject(0).getString("status").equals("200")) {
                        // Clearing first means each reload shows exactly the server's list, so a
                        // comment just added appears once.
                        commentList.clear();
                        JSONArray results = array.getJSONArray(1);
                        for (int i = 0; i < results.length(); i++) {
                            commentList.add(results.getJSONObject(i).getString("content"));
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }

    private void addComment() {
        String strContent = editText.getText().toString().trim();
        // Input that is empty or only whitespace sends nothing.
        if (strContent.equals("")) {
            return;
        }
        KeyUtil.hideSoftKeyboard(this);

        RequestParams params = new RequestParams();
        params.put("action", "addComment");
        // Falls back to user id 0 when no "user_id" is stored.
        params.put("user_id", getSharedPreferences("my_prefs", MODE_PRIVATE).getInt("user_id", 0));
        params.put("post_id", post.getnId());
        params.put("content", strContent);

        SharedData.getInstance().httpClient.post(getApplicationContext(), URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONArray array = new JSONArray(new String(response, "UTF-8"));
                    if (array.getJSONObject(0).getString("status").equals("200")) {
                        editText.setText("");
                        // The count is raised locally instead of being read back, so the returned
                        // Post shows one more comment for each successful send.
                        post.setnCommentCount(post.getnCommentCount() + 1);
                        post.setIsCommented(true);
                        getComments();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when parsing throws or the status is not "200"; the success path
                // returns above.
                L.alert(CommentActivity.this, "Failed. Try again.");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                L.alert(CommentActivity.this, "Failed. Try again.");
            }
        });
    }
}
