/*
 * Shows the signed-in user's profile: the name and picture from preferences, a map centred on the
 * stored location, and a paged list of the user's own posts loaded from the server. The user can
 * write a post, attach an image from the camera or the gallery, and then pick a circle in a popup,
 * which triggers the upload. An image goes from the camera or picker, through the crop step, into
 * one shared temp JPEG. It is then downsampled and saved into the app folder under imageName until
 * addPost sends it. Reactions change the list at once and are undone if the server call fails,
 * while isPullToRefresh decides whether getMyPosts replaces the list or appends to it.
 */
package com.weltaren.spootr2.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltaren.spootr2.R;
import com.weltaren.spootr2.common.KeyUtil;
import com.weltaren.spootr2.common.SharedData;
import com.weltaren.spootr2.library.pullloadmore.PullLoadMoreRecyclerView;
import com.weltaren.spootr2.listAdapter.PopupCircleManager;
import com.weltaren.spootr2.listAdapter.PostListAdapter;
import com.weltaren.spootr2.model.Circle;
import com.weltaren.spootr2.model.Post;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import net.louislam.android.L;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own action sheet listener, so the photo/gallery choice comes back through
 * onOtherButtonClick. It is also the map callback, so the map is set up in onMapReady once the
 * fragment has loaded.
 */
public class ProfileActivity extends AppCompatActivity implements ActionSheet.ActionSheetListener, OnMapReadyCallback {
    /**
     * Opened in onCreate from the private "my_prefs" store and read for the user id, name, picture
     * name and last coordinates.
     */
    private SharedPreferences preferences;
    /**
     * Read once in onCreate and is 0 when no id is stored; it is sent with the fetch and reaction
     * requests and compared with each post's author to set isWrite.
     */
    private int nUserId;
    /**
     * Parses the server's post_time strings, for example "2020-01-02 03:04:05", as UTC rather than
     * device time.
     */
    private SimpleDateFormat isoFormat;

    /**
     * Preview of the attached image; its container imageLayout is visible only while an image is
     * attached.
     */
    private ImageView postImageView;
    private RelativeLayout imageLayout;

    private PullLoadMoreRecyclerView listViewPost;
    private PostListAdapter postAdapter;
    /**
     * The same list object is handed to postAdapter, so the positions the adapter reports index
     * directly into it.
     */
    private ArrayList<Post> postList;
    private TextView postCountText;

    /**
     * Total count reported by the server; deletePost lowers it locally and setPostTitle turns it
     * into the header text.
     */
    private int totalPost;
    /**
     * Reaction type the post had before the latest tap, with 0 meaning none. likePost and
     * dislikePost copy it into a final local when the request starts, so a later tap that
     * overwrites the field cannot change what a pending rollback restores.
     */
    private int oldLikeType;
    private EditText editText;
    /**
     * Last circle chosen in the popup; it is handed to PopupCircleManager the next time the popup
     * opens.
     */
    private Circle selectedCircle;

    /**
     * When true, getMyPosts requests offset 0 and clears the list before adding results; every
     * response or failure resets it to false.
     */
    private boolean isPullToRefresh;
    /**
     * Set together with imageName once a processed image is saved; addPost uploads
     * directoryPath/imageName only while this is true.
     */
    private boolean isAttached;
    private String imageName;

    /**
     * Created in loadData and again in addPost; the handlers in getMyPosts and addPost dismiss
     * whichever instance the field holds when they run.
     */
    private ProgressDialog loadingDialog;
    /**
     * Path of the "spootr" folder on external storage where processed images are written;
     * clearFiles empties it after a successful post.
     */
    private String directoryPath;

    /* ------------------------------------------------------------- */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences and the folder path are set before initComponent runs, because loadData
        // calls getMyPosts, which sends nUserId straight away.
        super.onCreate(savedInstanceState);

        // get saved data
        preferences = getSharedPreferences("my_prefs", MODE_PRIVATE);
        nUserId = preferences.getInt("user_id", 0);
        isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Without the UTC zone, post times would be read in the device's zone and shifted by its
        // offset.
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        File folder;
        File rootSD = Environment.getExternalStorageDirectory();
        folder = new File(rootSD.getAbsolutePath() + "/spootr/");
        // mkdirs also creates missing parent folders; its boolean result is not checked.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        directoryPath = folder.getPath();

        // The layout must be set before the map fragment and the views below are looked up, or the
        // lookups return null.
        setContentView(R.layout.activity_menu_post);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_profile);
        // The map loads asynchronously; onMapReady is called later on the main thread.
        mapFragment.getMapAsync(this);

        initComponent();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Coordinates are stored as floats and default to 0,0 when none have been saved.
        Float currentLat = preferences.getFloat("latitude", 0);
        Float currentLon = preferences.getFloat("longitude", 0);

        LatLng latLng = new LatLng(currentLat, currentLon);
        googleMap.setMyLocationEnabled(true);
        // Zoom level 15 is a street-scale view centred on the stored position, with a marker added
        // at the same point.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        googleMap.addMarker(new MarkerOptions().position(latLng));
    }

    /* ------------------------------------------------------------- */
    private void initComponent() {
        // load profile image and name
        ImageView imageProfile = (ImageView) findViewById(R.id.image_profile);
        // The name is looked up in the app's bundled assets through getAssets, not on device
        // storage; "empty.png" is used when no name is stored.
        String pictureName = preferences.getString("picture_name", "empty.png");
        try {
            Drawable d = Drawable.createFromStream(getAssets().open(pictureName), null);
            imageProfile.setImageDrawable(d);
        } catch (IOException e) {
            e.printStackTrace();
        }

        TextView textName = (TextView) findViewById(R.id.textView_profile);
        String name = preferences.getString("name", "");
        textName.setText(name);

        // posts
        postCountText = (TextView) findViewById(R.id.textView_profile_postcount);

        // init post list view
        listViewPost = (PullLoadMoreRecyclerView) findViewById(R.id.listView_profile_post);
        // Vertical list; pulling down calls onRefresh and scrolling to the end calls onLoadMore on
        // the listener below.
        listViewPost.setLinearLayout();
        listViewPost.setFooterViewText("loading");
        listViewPost.setOnPullLoadMoreListener(new PullLoadMoreListener());

        Button backButton = (Button) findViewById(R.id.button_profile_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyUtil.hideSoftKeyboard(ProfileActivity.this);

                // Reports a normal close to the calling screen before finishing.
                setResult(RESULT_OK);
                finish();
            }
        });

        // send button and edittext
        ImageButton sendButton = (ImageButton) findViewById(R.id.button_profile_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only text never opens the circle popup, so an image alone
                // cannot be posted.
                if(editText.getText().toString().trim().equals("")) {
                    return;
                }

                KeyUtil.hideSoftKeyboard(ProfileActivity.this);
                // Posting continues inside the popup; addPost runs only once a circle is picked
                // there.
                showPopupCircle();
            }
        });

        ImageButton cameraButton = (ImageButton) findViewById(R.id.button_profile_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionSheet();
            }
        });

        editText = (EditText) findViewById(R.id.editText_profile);

        imageLayout = (RelativeLayout) findViewById(R.id.layout_profile_imageview);
        // Hidden until onActivityResult has saved an attached image.
        imageLayout.setVisibility(View.GONE);
        postImageView = (ImageView) findViewById(R.id.imageview_profile);

        ImageButton deleteButton = (ImageButton) findViewById(R.id.button_profile_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the preview and attachment flags only; the saved JPEG stays in
                // directoryPath until clearFiles runs after a successful post.
                postImageView.setImageBitmap(null);
                imageName = "";
                isAttached = false;

                imageLayout.setVisibility(View.GONE);
            }
        });

        loadData();
    }

    private void loadData() {
        // A new list is created and shared with the adapter, so the first fetch starts from an
        // empty list and requests offset 0.
        postList = new ArrayList<Post>();
        postAdapter = new PostListAdapter(this, postList);
        postAdapter.setOnPostListener(new PostListAdapter.PostListAdapterListener() {
            @Override
            public void onDismissKeyboard() {
                KeyUtil.hideSoftKeyboard(ProfileActivity.this);
            }

            @Override
            public void onLikeButtonClick(int position, int nLikeType) {
                likeButtonPressed(position, nLikeType);
            }

            @Override
            public void onCommentButtonClick(int position) {
                commentButtonPressed(position);
            }

            @Override
            public void onReportMenuClick(int position) {
            }

            @Override
            public void onNotshowMenuClick(int position) {
            }

            @Override
            public void onEditMenuClick(int position) {
                // Opens the editor with the serialized post; its 2003 result is matched back by
                // post id in onActivityResult.
                Post post = postList.get(position);

                Intent intent = new Intent(ProfileActivity.this, PostActivity.class);
                intent.putExtra("post", post);
                startActivityForResult(intent, 2003);
            }

            @Override
            public void onDeleteMenuClick(int position) {
                final Post post = postList.get(position);
                new AlertDialog.Builder(ProfileActivity.this)
                        .setTitle("Are you sure?")
                        .setMessage("Do you want to delete this post?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The row is removed only after the server answers with status
                                // 200, inside deletePost.
                                deletePost(post, position);

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            }
        });
        listViewPost.setAdapter(postAdapter);
        // Created before the first fetch; getMyPosts dismisses it on success or failure.
        loadingDialog = L.progressDialog(this, "please wait...");

        getMyPosts();
    }

    private void setPostTitle() {
        String title;
        // For example, 0 gives "No Post", 1 gives "1 Post" and 7 gives "7 Posts".
        if (totalPost == 0) {
            title = "No Post";
        } else if (totalPost == 1) {
            title = "1 Post";
        } else {
            title = String.format("%d Posts", totalPost);
        }

        postCountText.setText(title);
    }

    /* ---------------------------------------------------------- */
    private void showPopupCircle() {
        // show popup menu
        final PopupWindow popupWindow = new PopupWindow(this);
        // The manager builds the popup content from R.layout.popup_circle and reports the picked
        // circle through the listener set next.
        PopupCircleManager manager = new PopupCircleManager(this, R.layout.popup_circle, selectedCircle);
        manager.setListener(new PopupCircleManager.PostCircleListener() {
            @Override
            public void onSelectCircle(Circle circle) {
                // The popup is closed before the upload starts, and the circle is kept in
                // selectedCircle for the next popup.
                popupWindow.dismiss();

                selectedCircle = circle;
                addPost(circle);
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(manager.getView());
        popupWindow.setOutsideTouchable(true);
        // Centred on the screen, using the currently focused view only as the window anchor.
        popupWindow.showAtLocation(getCurrentFocus(), Gravity.CENTER, 0, 0);
    }

    /* ---------------------------------------------------------- */
    // Handle image upload
    private void showActionSheet() {
        // Passing this as the listener routes button taps to onOtherButtonClick, which receives
        // the index in title order.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles("Take Photo", "Show Gallery")
                .setCancelableOnTouchOutside(true)
                .setListener(this)
                .show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Indices follow the titles given to setOtherButtonTitles: 0 is "Take Photo" and 1 is
        // "Show Gallery"; Cancel is not reported here.
        if (index == 0) {
            takePhoto();
        } else if (index == 1) {
            showGallery();
        }
    }

    private void takePhoto() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size picture into the temp file through a content Uri; the
        // 3001 result then sends it to the crop step.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempContentUri());
        startActivityForResult(cameraIntent, 3001);
    }

    private void showGallery() {
        // Asks for any image; the crop extras ask a picker that honours them to write a square
        // JPEG into the temp file. The 3002 result shares its handling with the 3003 crop result.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("output", getTempUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 3002);
    }

    private void performCrop(Uri selectedImage) {
        // Asks an app that handles this crop action for a 1:1 JPEG written to the temp file's file
        // Uri. The read-permission flag lets that app open a content Uri from the camera step.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(selectedImage, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("output", getTempUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 3003);
    }

    /**
     * Returns the uri of the temporary image file on external storage.
     * @return
     */
    private Uri getTempUri() {
        // Gives the file-scheme Uri that the picker and crop requests use as "output".
        return Uri.fromFile(getTempFile());
    }

    /** The temporary image file's address that another app may be given. */
    private Uri getTempContentUri() {
        // The authority string must match the FileProvider declared in the manifest, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(this, "com.weltaren.spootr2.fileprovider", getTempFile());
    }

    private File getTempFile() {
        // Returns null when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // Always the same "temp.jpeg" at the storage root, so the camera, picker and crop
            // steps all share one file and each new image overwrites the last.
            File f = new File(Environment.getExternalStorageDirectory(), "temp.jpeg");
            try {
                // createNewFile does nothing when the file already exists, and an IOException here
                // is ignored.
                f.createNewFile();
            } catch (IOException e) {

            }
            return f;
        } else {
            return null;
        }
    }

    private Bitmap getBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions into options without allocating pixels, so
        // the sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, 300, 300); // must be a power-of-2 ( will be converted to 2,4,8... if no power-of-2)
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Finds the largest power of two that keeps both halved dimensions above the requested size.
     * For a 4000x3000 image and 300x300, the halves are 2000 and 1500: 1500/1, 1500/2 and 1500/4
     * all exceed 300, giving 8, and 1500/8 = 187 stops the loop. The result is 8, so the image
     * decodes to about 500x375.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image within the requested size in both dimensions, such as 200x200, keeps a sample
        // size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /* ---------------------------------------------------------- */
    private void likeButtonPressed(final int position, final int nLikeType) {
        // Like types run from 1 to 6 and map to likeArray indices 0 to 5, while 0 means no
        // reaction; the previous type is saved in the field first so a failed request can be
        // rolled back.
        final Post post = postList.get(position);
        oldLikeType = post.getnLikeType();

        // Tapping the current reaction removes it. For example, with old type 3 and a tap on 3,
        // the type becomes 0, likeArray[2] drops by one and the total drops by one, all before
        // dislikePost is sent.
        if(oldLikeType == nLikeType) {
            // dislike post
            post.setnLikeType(0);
            int likeCount = post.getLikeArray().get(oldLikeType - 1);
            likeCount--;
            post.getLikeArray().set(oldLikeType - 1, likeCount);
            post.setnLikeCount(post.getnLikeCount() - 1);
            // The row is redrawn before the request is sent, so the change shows at once and is
            // undone only if the server call fails.
            postAdapter.updateItem(position, post);

            dislikePost(post, position);
        } else {
            // like post
            post.setnLikeType(nLikeType);
            int likeCount = post.getLikeArray().get(nLikeType - 1);
            likeCount++;
            post.getLikeArray().set(nLikeType - 1, likeCount);
            if(oldLikeType > 0) {
                likeCount = post.getLikeArray().get(oldLikeType - 1);
                likeCount--;
                post.getLikeArray().set(oldLikeType - 1, likeCount);
            } else {
                post.setnLikeCount(post.getnLikeCount() + 1);
            }
            postAdapter.updateItem(position, post);

            likePost(post, position);
        }
    }

    private void commentButtonPressed(int position) {
        final Post post = postList.get(position);
        Intent intent = new Intent(this, CommentActivity.class);
        // Opens the comments screen with the post; its 2004 result is handled like an edit,
        // replacing the post matched by id.
        intent.putExtra("post", post);
        startActivityForResult(intent, 2004);
    }

    /**
     * @param requestCode Allows you to identify who this result came from.
     * @param resultCode  Informs you of whether the operation succeeded or failed.
     * @param data        An Intent which can return result data to the caller
     */
    /* ---------------------------------------------------------- */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancelled camera or picker, is ignored and leaves the
        // attachment state untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3001) {
                // With EXTRA_OUTPUT set, a camera may return no data Intent, so the temp file's
                // content Uri it was told to write to is used instead.
                Uri selected = data != null && data.getData() != null ? data.getData() : getTempContentUri();
                performCrop(selected);

            } else if (requestCode == 3003 || requestCode == 3002) {
                try {
                    File file = getTempFile();
                    if (file.length() == 0 && data != null && data.getData() != null) {
                        // the picker gave only the image's address: copy the image into the temp file
                        try (InputStream in = getContentResolver().openInputStream(data.getData());
                             FileOutputStream copy = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                copy.write(buffer, 0, n);
                            }
                        }
                    }
                    // Downsampled to about 300 px on the longer matching side before saving, which
                    // limits memory and upload size.
                    Bitmap bitmap = getBitmap(file.getPath());

                    int nUserId = preferences.getInt("user_id", 0);
                    Date now = new Date();
                    // The name is the user id, an underscore and the current millisecond time, for
                    // example 42_ followed by those digits, with no extension.
                    imageName = nUserId + "_" + now.getTime();

                    String imagePath = directoryPath + "/" + imageName;
                    File imgFile = new File(imagePath);
                    try (FileOutputStream out = new FileOutputStream(imgFile)) {
                        // Quality 30 keeps the upload small; the server's status 300 in addPost
                        // reports images that are too large.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
                    }

                    postImageView.setImageBitmap(bitmap);
                    // Deleting the temp file makes the next picker that returns only an address
                    // find it empty, so the copy step above runs instead of reusing the old image.
                    if (file.exists()) {
                        file.delete();
                    }

                    isAttached = true;
                    imageLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(requestCode == 2002) {
                // refresh post list
                isPullToRefresh = true;
                // A 2002 result reloads the list from offset 0, replacing its contents.
                getMyPosts();
            } else if (requestCode == 2003 || requestCode == 2004) {
                // update post
                Bundle bundle = data.getExtras();
                Post post = (Post) bundle.getSerializable("post");
                for (int idx = 0; idx < postList.size(); idx++) {
                    Post p = postList.get(idx);
                    if (p.getnId() == post.getnId()) {
                        postList.set(idx, post);
                        postAdapter.updateItem(idx, post);
                        break;
                    }
                }
            }
        }
    }

    /* ---------------------------- HTTP -------------------------------- */
    private void getMyPosts() {
        SharedData sharedData = SharedData.getInstance();
        String url = "http://api.social-app.example/api/db_api_v2.php";

        // A refresh asks for offset 0; load-more asks from the current size, so with 30 posts
        // loaded it requests offset 30 with page size 30.
        int nOffset = 0;
        if (isPullToRefresh) {
            nOffset = 0;
        } else {
            nOffset = postList.size();
        }

        RequestParams params = new RequestParams();
        params.put("action", "getMyPosts");
        params.put("user_id", nUserId);
        params.put("offset", nOffset);
        params.put("page_size", 30);

        sharedData.httpClient.post(getApplicationContext(), url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String strResponse = new String(response, "UTF-8");

                    // The response is an array: element 0 holds the status, element 1 holds
                    // total_post and element 2 holds the list of posts.
                    JSONArray array = new JSONArray(strResponse);
                    JSONObject obj = array.getJSONObject(0);
                    String status = obj.getString("status");
                    if (status.equals("200")) {
                        // The list is cleared only after a 200 status, so a failed refresh keeps
                        // the posts already shown.
                        if (isPullToRefresh) {
                            postList.clear();
                        }

                        obj = array.getJSONObject(1);
                        totalPost = obj.getInt("total_post");

                        JSONArray results = array.getJSONArray(2);
                        for (int i = 0; i < results.length(); i ++) {
                            JSONObject item = results.getJSONObject(i);

                            int nId = item.getInt("id");
                            String strTime = item.getString("post_time");
                            Date postTime = isoFormat.parse(strTime);
                            int nCircleId = item.getInt("circle_id");
                            int nPostUserId = item.getInt("user_id");
                            // Circle names are shown with a leading '#'.
                            String strCircleName = String.format("#%s", item.getString("name"));
                            String strContent = item.getString("content");
                            int nLikeCount = item.getInt("like_count");
                            int nCommentCount = item.getInt("comment_count");
                            int nLikeType = item.getInt("like_type");
                            boolean isCommented = (item.getInt("is_commented") > 0);
                            // Marks the user's own posts by comparing the author with nUserId.
                            boolean isWrite = (nPostUserId == nUserId);
                            String strImageName = item.getString("image_name");

                            // Six per-type sums in order, so that index = like type − 1, as
                            // likeButtonPressed and the rollbacks assume.
                            ArrayList<Integer> likeArray = new ArrayList<>();
                            likeArray.add(item.getInt("like1_sum"));
                            likeArray.add(item.getInt("like2_sum"));
                            likeArray.add(item.getInt("like3_sum"));
                            likeArray.add(item.getInt("like4_sum"));
                            likeArray.add(item.getInt("like5_sum"));
                            likeArray.add(item.getInt("like6_sum"));

                            Post post = new Post(nId, nPostUserId, nCircleId, strContent, strCircleName, postTime, nLikeCount,
                                    nCommentCount, nLikeType, isCommented, isWrite, strImageName, likeArray);
                            postList.add(post);
                        }
                    }

                    // Runs even when the status is not 200, redrawing the list and title from the
                    // current data.
                    postAdapter.updateResults(postList);
                    setPostTitle();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // These steps run whether or not parsing succeeded, so the pull or load indicator
                // and the dialog always close.
                isPullToRefresh = false;
                listViewPost.setPullLoadMoreCompleted();
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On a network failure the list is left as it was and only the loading state is
                // reset.
                isPullToRefresh = false;
                listViewPost.setPullLoadMoreCompleted();
                loadingDialog.dismiss();
            }
        });
    }

    private void likePost(final Post post, final int position) {
        // Snapshot of the previous type for this request's rollback, taken before any later tap
        // can overwrite the field.
        final int oldLikeType = this.oldLikeType;
        SharedData sharedData = SharedData.getInstance();
        String url = "http://api.social-app.example/api/db_api_v2.php";

        RequestParams params = new RequestParams();
        params.put("action", "likePost");
        params.put("user_id", nUserId);
        params.put("post_id", post.getnId());
        // Sends the new type that likeButtonPressed has already applied locally.
        params.put("like_type", post.getnLikeType());

        sharedData.httpClient.post(getApplicationContext(), url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String strResponse = new String(response, "UTF-8");

                    JSONArray array = new JSONArray(strResponse);
                    JSONObject obj = array.getJSONObject(0);
                    String status = obj.getString("status");
                    // Undoes the like branch of likeButtonPressed: lower the new type's sum,
                    // restore the old type, then raise the old type's sum or, if there was none,
                    // lower the total. For 0 to 5, that lowers likeArray[4] and the total.
                    if (!status.equals("200")) {
                        int likeCount = post.getLikeArray().get(post.getnLikeType() - 1);
                        likeCount--;
                        post.getLikeArray().set(post.getnLikeType() - 1, likeCount);
                        post.setnLikeType(oldLikeType);
                        if(oldLikeType > 0) {
                            likeCount = post.getLikeArray().get(oldLikeType - 1);
                            likeCount++;
                            post.getLikeArray().set(oldLikeType - 1, likeCount);
                        } else {
                            post.setnLikeCount(post.getnLikeCount() - 1);
                        }
                        postAdapter.updateItem(position, post);

                        Toast.makeText(ProfileActivity.this, "Reaction was failed. Please try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed is treated like a rejected one and rolled
                    // back the same way.
                    e.printStackTrace();

                    int likeCount = post.getLikeArray().get(post.getnLikeType() - 1);
                    likeCount--;
                    post.getLikeArray().set(post.getnLikeType() - 1, likeCount);
                    post.setnLikeType(oldLikeType);
                    if(oldLikeType > 0) {
                        likeCount = post.getLikeArray().get(oldLikeType - 1);
                        likeCount++;
                        post.getLikeArray().set(oldLikeType - 1, likeCount);
                    } else {
                        post.setnLikeCount(post.getnLikeCount() - 1);
                    }
                    postAdapter.updateItem(position, post);

                    Toast.makeText(ProfileActivity.this, "Reaction was failed. Please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A network failure rolls back exactly as a rejected response does.
                int likeCount = post.getLikeArray().get(post.getnLikeType() - 1);
                likeCount--;
                post.getLikeArray().set(post.getnLikeType() - 1, likeCount);
                post.setnLikeType(oldLikeType);
                if(oldLikeType > 0) {
                    likeCount = post.getLikeArray().get(oldLikeType - 1);
                    likeCount++;
                    post.getLikeArray().set(oldLikeType - 1, likeCount);
                } else {
                    post.setnLikeCount(post.getnLikeCount() - 1);
                }
                postAdapter.updateItem(position, post);

                Toast.makeText(ProfileActivity.this, "Reaction was failed. Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void dislikePost(final Post post, final int position) {
        // Here the snapshot is the type being removed, which is at least 1 because
        // likeButtonPressed reached this branch by re-tapping an existing reaction.
        final int oldLikeType = this.oldLikeType;
        SharedData sharedData = SharedData.getInstance();
        String url = "http://api.social-app.example/api/db_api_v2.php";

        RequestParams params = new RequestParams();
        params.put("action", "dislikePost");
        params.put("user_id", nUserId);
        params.put("post_id", post.getnId());

        sharedData.httpClient.post(getApplicationContext(), url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String strResponse = new String(response, "UTF-8");

                    JSONArray array = new JSONArray(strResponse);
                    JSONObject obj = array.getJSONObject(0);
                    String status = obj.getString("status");
                    // Undoes the remove branch: restore the type, then raise its sum and the total
                    // by one each.
                    if (!status.equals("200")) {
                        post.setnLikeType(oldLikeType);
                        int likeCount = post.getLikeArray().get(oldLikeType - 1);
                        likeCount++;
                        post.getLikeArray().set(oldLikeType - 1, likeCount);
                        post.setnLikeCount(post.getnLikeCount() + 1);
                        postAdapter.updateItem(position, post);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    post.setnLikeType(oldLikeType);
                    int likeCount = post.getLikeArray().get(oldLikeType - 1);
                    likeCount++;
                    post.getLikeArray().set(oldLikeType - 1, likeCount);
                    post.setnLikeCount(post.getnLikeCount() + 1);
                    postAdapter.updateItem(position, post);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                post.setnLikeType(oldLikeType);
                int likeCount = post.getLikeArray().get(oldLikeType - 1);
                likeCount++;
                post.getLikeArray().set(oldLikeType - 1, likeCount);
                post.setnLikeCount(post.getnLikeCount() + 1);
                postAdapter.updateItem(position, post);
            }
        });
    }

    private void deletePost(final Post post, final int position) {
        SharedData sharedData = SharedData.getInstance();
        String url = "http://api.social-app.example/api/db_api_v2.php";

        RequestParams params = new RequestParams();
        params.put("action", "deletePost");
        // Only the post id is sent; the user id is not part of this request.
        params.put("post_id", post.getnId());

        sharedData.httpClient.post(getApplicationContext(), url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String strResponse = new String(response, "UTF-8");

                    JSONArray array = new JSONArray(strResponse);
                    JSONObject obj = array.getJSONObject(0);
                    String status = obj.getString("status");
                    if (status.equals("200")) {
                        // The count and row are updated locally and no refetch follows; removeItem
                        // uses the position captured when the dialog opened.
                        totalPost --;

                        postAdapter.removeItem(position);
                        setPostTitle();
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

    private void addPost(Circle circle) {
        // A new dialog is created for each post attempt and dismissed by either response handler.
        loadingDialog = L.progressDialog(this, "please wait...");

        SharedData sharedData = SharedData.getInstance();
        // The chosen circle is also stored in SharedData, alongside the local selectedCircle.
        sharedData.setMyCircle(circle);

        int nId = preferences.getInt("user_id", 0);
        String strContent = editText.getText().toString().trim();
        String strURL = "http://api.social-app.example/api/db_api_v2.php";

        // request parameter
        RequestParams params = new RequestParams();
        params.put("action", "addPost");
        params.put("user_id", nId);
        params.put("content", strContent);
        params.put("circle_id", circle.getnId());
        // Sent as 1 or 0 so the server knows whether to expect the multipart "upload" part added
        // below.
        params.put("is_attached", isAttached ? 1 : 0);
        if (isAttached) {
            try {
                String imagePath = directoryPath + "/" + imageName;
                File imgFile = new File(imagePath);
                // Adds the saved JPEG as the file part "upload" with content type image/jpg.
                params.put("upload", imgFile, "image/jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // http post
        sharedData.httpClient.post(getApplicationContext(), strURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                loadingDialog.dismiss();

                try {
                    String strResponse = new String(response, "UTF-8");
                    JSONArray array = new JSONArray(strResponse);
                    JSONObject obj = array.getJSONObject(0);
                    String status = obj.getString("status");
                    if (status.equals("200")) {
                        // Success deletes every file in directoryPath, resets the compose area and
                        // reloads the list from the top so the new post appears.
                        clearFiles();

                        editText.setText("");
                        postImageView.setImageBitmap(null);
                        isAttached = false;
                        imageLayout.setVisibility(View.GONE);

                        isPullToRefresh = true;
                        getMyPosts();

                    } else if (status.equals("300")) {
                        L.alert(ProfileActivity.this, "Image size should be less than 2M.");

                    } else if (status.equals("400")) {
                        L.alert(ProfileActivity.this, "Upload was failed. Please try again.");

                    } else {
                        L.alert(ProfileActivity.this, "Failed. Try again.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    L.alert(ProfileActivity.this, "Failed. Try again.");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                loadingDialog.dismiss();
                L.alert(ProfileActivity.this, "Failed. Try again.");
            }
        });
    }

    private void clearFiles() {
        // Every entry in the image folder is deleted, not only the uploaded file; a subfolder is
        // removed only if it is empty, since File.delete fails on non-empty folders.
        File dir = new File(directoryPath);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    /* ----------------------------- class --------------------------------- */
    class PullLoadMoreListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {

        @Override
        public void onRefresh() {
            isPullToRefresh = true;
            getMyPosts();
        }

        @Override
        public void onLoadMore() {
            getMyPosts();
        }
    }

}
