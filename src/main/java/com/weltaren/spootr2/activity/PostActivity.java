/*
 * Edits the text of one post. The field starts with the post's current content, and saving sends
 * an "editPost" request for that post id. Only a "200" status updates the Post, hands it back as
 * the activity result and closes the screen; any other outcome keeps the screen open and shows an
 * alert. The back button closes the screen without setting a result.
 */
package com.weltaren.spootr2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltaren.spootr2.R;
import com.weltaren.spootr2.common.KeyUtil;
import com.weltaren.spootr2.common.SharedData;
import com.weltaren.spootr2.model.Post;

import net.louislam.android.L;

import org.apache.http.Header;
import org.json.JSONArray;

public class PostActivity extends AppCompatActivity {
    private Post post;
    private EditText editText;
    private ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        // The caller must pass the Post under the "post" extra; it supplies the starting text and
        // the id sent with the edit.
        post = (Post) getIntent().getSerializableExtra("post");
        editText = (EditText) findViewById(R.id.editText_post);
        editText.setText(post.getStrContent());

        Button backButton = (Button) findViewById(R.id.button_post_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyUtil.hideSoftKeyboard(PostActivity.this);
                finish();
            }
        });

        Button saveButton = (Button) findViewById(R.id.button_post_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPost();
            }
        });
    }

    private void editPost() {
        // Final because the success callback copies this exact trimmed text into the Post.
        final String strContent = editText.getText().toString().trim();
        if (strContent.equals("")) {
            return;
        }
        KeyUtil.hideSoftKeyboard(this);
        // The dialog stays up while the request runs, and both callbacks dismiss it before doing
        // anything else, so it closes on every outcome.
        loadingDialog = L.progressDialog(this, "please wait...");

        RequestParams params = new RequestParams();
        params.put("action", "editPost");
        params.put("post_id", post.getnId());
        params.put("content", strContent);

        SharedData.getInstance().httpClient.post(getApplicationContext(), "http://api.social-app.example/api/db_api_v2.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                loadingDialog.dismiss();
                try {
                    String status = new JSONArray(new String(response, "UTF-8")).getJSONObject(0).getString("status");
                    if (status.equals("200")) {
                        // The local Post changes only after the server accepts the edit, so a
                        // failed save leaves the caller's copy as it was.
                        post.setStrContent(strContent);
                        Intent intent = new Intent();
                        intent.putExtra("post", post);
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shared by a status other than "200" and by a reply that cannot be parsed,
                // because the success path returns before this line.
                L.alert(PostActivity.this, "Failed. Try again.");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                loadingDialog.dismiss();
                L.alert(PostActivity.this, "Failed. Try again.");
            }
        });
    }
}
