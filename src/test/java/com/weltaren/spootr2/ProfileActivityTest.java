/*
 * Robolectric tests of the profile screen. Each test first queues a getMyPosts answer (status,
 * then total_post, then a posts array) and opens ProfileActivity through open(). It then drives
 * the posts list, reactions, the post menu, writing to a chosen circle, the photo sources, and the
 * edit and comment screens. For each action it checks the form fields sent and the UI after the
 * queued answer. An answer must be queued before the action that sends its request, and fields()
 * takes requests in the order they were sent. Several helpers find views by their position in the
 * tree, so a layout change can break them without any app fault.
 */
package com.weltaren.spootr2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltaren.spootr2.activity.CommentActivity;
import com.weltaren.spootr2.activity.PostActivity;
import com.weltaren.spootr2.activity.ProfileActivity;
import com.weltaren.spootr2.common.SharedData;
import com.weltaren.spootr2.model.Circle;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends ServerTest {
    /**
     * Set by open(); every view helper below reads from it, so open() must run first in each test.
     */
    private ProfileActivity activity;

    /**
     * One post by the given user: its content is "post <id>", all six like sums are zero, and
     * there is no image.
     */
    private static String post(int id, int userId) {
        return String.format("{\"id\":%d,\"post_time\":\"2026-12-01 10:00:00\",\"circle_id\":1,\"user_id\":%d,\"name\":\"coffee\","
                + "\"content\":\"post %d\",\"like_count\":0,\"comment_count\":0,\"like_type\":0,\"is_commented\":0,\"image_name\":\"\","
                + "\"like1_sum\":0,\"like2_sum\":0,\"like3_sum\":0,\"like4_sum\":0,\"like5_sum\":0,\"like6_sum\":0}", id, userId, id);
    }

    /**
     * Example: respondPosts(31, 30) sends posts with ids 30 down to 1, all by user 7, and
     * total_post 31. The list then holds 30 items while the title counts 31.
     */
    private void respondPosts(int total, int count) {
        StringBuilder posts = new StringBuilder("[");
        for (int i = count; i > 0; i--) {
            // A comma is added only while i > 1, so no comma follows the last post.
            posts.append(post(i, 7)).append(i > 1 ? "," : "");
        }
        // The body becomes [{"status":...},{"total_post":N},[posts]]: the posts array is the third
        // element of the outer array.
        respond("200", "{\"total_post\":" + total + "}", posts.append("]").toString());
    }

    private void open(int total, int count) throws Exception {
        respondPosts(total, count);
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The activity loads its posts on start, so the first request must be getMyPosts.
        assertEquals("getMyPosts", fields().get("action"));
        // Waiting for the progress dialog to close lets the answer be handled. frame() then gives
        // the list time to lay out.
        awaitDialogClosed();
        frame();
    }

    private static void frame() {
        // 100 ms of main-looper time, so posted layout and scroll work runs before views are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RecyclerView recycler() {
        // The list view's first child is a container whose second child is the RecyclerView, and
        // pull() uses that container as the refresh layout.
        ViewGroup swipe = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.listView_profile_post)).getChildAt(0);
        return (RecyclerView) swipe.getChildAt(1);
    }

    private View item(int position) {
        // frame() runs first because findViewHolderForAdapterPosition only finds holders that are
        // laid out; without it, itemView would be read from null.
        frame();
        return recycler().findViewHolderForAdapterPosition(position).itemView;
    }

    private String likes() {
        LinearLayout layout = (LinearLayout) item(0).findViewById(R.id.layout_post_like);
        StringBuilder text = new StringBuilder();
        // The first six children of the like layout hold the six reaction counts. Each reads as
        // "n: count", for example "3: 1".
        for (int i = 0; i < 6; i++) {
            text.append(((TextView) layout.getChildAt(i)).getText()).append(" ");
        }
        return text.toString().trim();
    }

    /**
     * Reaction types are 1-based and child indexes 0-based, so type 3 clicks child 2.
     */
    private void like(int type) {
        ((LinearLayout) item(0).findViewById(R.id.layout_post_like)).getChildAt(type - 1).performClick();
    }

    private void menu(int index) {
        item(0).findViewById(R.id.button_post_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the item at index. The tests use 0
        // for edit and 1 for delete.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(index));
    }

    /** A pull on the list: the refresh layout's own listener, as it calls it when a drag ends. */
    private void pull() throws Exception {
        // Reflection reads SwipeRefreshLayout's private mListener field, so this breaks if the
        // support library renames it. Calling it directly skips any drag or animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(recycler().getParent())).onRefresh();
    }

    private void write(String content) {
        EditText editText = (EditText) activity.findViewById(R.id.editText_profile);
        editText.setText(content);
        // Gives the activity a focused view, the edit text, at the moment send is clicked.
        shadowOf(activity).setCurrentFocus(editText);
        activity.findViewById(R.id.button_profile_send).performClick();
    }

    private static String alert() {
        // String.valueOf turns a missing message into "null" instead of throwing, so await() can
        // keep polling on it.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The photo button, then "Take Photo" (0) or "Show Gallery" (1): the intent it starts. */
    private Intent photoSource(int item) {
        // External storage is reported as mounted before the photo button is pressed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.button_profile_camera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void chooseCircle() {
        // Clicks position 0 of the latest popup window's list, the first circle offered.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, 0, 0);
    }

    @Test
    public void headerShowsNamePictureAndMap() throws Exception {
        open(0, 0);
        assertEquals("Ann", text(R.id.textView_profile));
        assertTrue(((ImageView) activity.findViewById(R.id.image_profile)).getDrawable() != null);
        String map = ((TextView) activity.getFragmentManager().findFragmentById(R.id.map_profile).getView()).getText().toString();
        // The map fragment's view is text written by GoogleMap.show. It must show the stored
        // coordinates at zoom 15 with one marker placed at the same point.
        assertTrue(map, map.contains("at 52.5000,13.4000 zoom 15, 1 marker(s) 52.5000,13.4000"));
    }

    @Test
    public void postsListedWithTitleAndLoadMoreFromListSize() throws Exception {
        open(0, 0);
        // A total of zero gives the title "No Post".
        assertEquals("No Post", text(R.id.textView_profile_postcount));

        respondPosts(31, 30);
        // A pull reloads from the start, so its offset is 0 even though nothing is loaded yet.
        pull();
        assertEquals("0", fields().get("offset"));
        await(() -> recycler().getAdapter().getItemCount() == 30);
        frame();
        // The title follows total_post (31), not the 30 items received. The plural is "Posts"; "1
        // Post" is singular.
        assertEquals("31 Posts", text(R.id.textView_profile_postcount));
        assertEquals(30, recycler().getAdapter().getItemCount());

        respondPosts(31, 1);
        // Scrolling past the end loads more. The offset is the list size (30), not the total (31),
        // and the page size is 30.
        recycler().scrollBy(0, 100000);
        Map<String, String> request = fields();
        assertEquals("30", request.get("offset"));
        assertEquals("30", request.get("page_size"));
        await(() -> recycler().getAdapter().getItemCount() == 31);
    }

    @Test
    public void reactionsNewChangedUndoneAndRolledBack() throws Exception {
        open(1, 1);
        // Each like() sends one request, so one answer is queued before each.
        respond("200");
        like(2);
        // With the "n: " labels removed, a new reaction of type 2 shows as one count at the second
        // place.
        assertEquals("0 1 0 0 0 0", likes().replaceAll("\\d: ", ""));
        Map<String, String> request = fields();
        assertEquals("likePost", request.get("action"));
        assertEquals("1", request.get("post_id"));
        assertEquals("2", request.get("like_type"));

        respond("200");
        // Changing from type 2 to type 3 is still a likePost, with like_type 3. The count moves:
        // type 2 goes back to 0 and type 3 becomes 1.
        like(3);
        assertEquals("3", fields().get("like_type"));
        assertEquals("1: 0 2: 0 3: 1 4: 0 5: 0 6: 0", likes());

        respond("200");
        // Clicking the current reaction again sends dislikePost and clears its count.
        like(3);
        assertEquals("dislikePost", fields().get("action"));
        assertEquals("1: 0 2: 0 3: 0 4: 0 5: 0 6: 0", likes());

        // A status of 500 makes the reaction fail. After the toast, all counts are back to zero,
        // undoing the count that like(1) added.
        respond("500");
        like(1);
        await(() -> "Reaction was failed. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1: 0 2: 0 3: 0 4: 0 5: 0 6: 0", likes());
    }

    @Test
    public void deleteAfterConfirming() throws Exception {
        open(1, 1);
        assertEquals("1 Post", text(R.id.textView_profile_postcount));
        // Menu item 1 asks for confirmation. The answer is queued before the positive button,
        // because the request is only sent on that click.
        menu(1);
        respond("200");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Map<String, String> request = fields();
        assertEquals("deletePost", request.get("action"));
        assertEquals("1", request.get("post_id"));
        // The item leaves the list and the title falls back to "No Post".
        await(() -> recycler().getAdapter().getItemCount() == 0);
        assertEquals("No Post", text(R.id.textView_profile_postcount));
    }

    @Test
    public void writeSendsToTheChosenCircleAndReloads() throws Exception {
        open(0, 0);
        write("  ");
        // Blank content sends nothing: the only request is still the getMyPosts from open().
        assertEquals(1, server.getRequestCount());

        ArrayList<Circle> near = new ArrayList<>();
        near.add(new Circle(4, "#coffee", 2, false, false));
        // The circle popup is filled from these suggested circles, so chooseCircle() picks the
        // circle with id 4.
        SharedData.getInstance().setSuggestCircles(near);
        write("hello");
        // Two answers in order: the addPost result, then the reload of the posts it triggers.
        respond("200");
        respondPosts(1, 1);
        chooseCircle();
        Map<String, String> request = fields();
        assertEquals("addPost", request.get("action"));
        assertEquals("7", request.get("user_id"));
        assertEquals("hello", request.get("content"));
        assertEquals("4", request.get("circle_id"));
        assertEquals("0", request.get("is_attached"));
        // The second request is that reload, starting again from offset 0.
        assertEquals("0", fields().get("offset"));
        await(() -> text(R.id.textView_profile_postcount).equals("1 Post"));
        // The edit text is cleared once the post succeeds.
        assertEquals("", text(R.id.editText_profile));

        write("again");
        // Status 300 makes the activity show the image-size alert instead of reloading.
        respond("300");
        chooseCircle();
        await(() -> alert().equals("Image size should be less than 2M."));
    }

    @Test
    public void galleryPhotoIsPreviewedSentAndDropped() throws Exception {
        open(0, 0);
        Intent chooser = photoSource(1);
        // The gallery choice starts a chooser that wraps a GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The result below carries no data, so the copied file at temp.jpeg in external storage
        // gives the activity an image to preview.
        File temp = new File(Environment.getExternalStorageDirectory(), "temp.jpeg");
        Files.copy(Paths.get("src/main/assets/empty.png"), temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        View preview = activity.findViewById(R.id.layout_profile_imageview);
        assertEquals(View.VISIBLE, preview.getVisibility());

        // A current circle is set before writing. chooseCircle() still clicks the first entry of
        // the popup.
        SharedData.getInstance().setMyCircle(new Circle(4, "#coffee", 2, true, false));
        write("photo");
        respond("400");
        chooseCircle();
        // The request is read here directly, not through fields(), because it is a multipart
        // upload. Its file name starts with the user id 7 and an underscore.
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body.contains("name=\"upload\"; filename=\"7_"));
        // Status 400 on an upload gives the upload-failed alert.
        await(() -> alert().equals("Upload was failed. Please try again."));

        activity.findViewById(R.id.button_profile_delete).performClick();
        // The delete button hides the preview again.
        assertEquals(View.GONE, preview.getVisibility());
    }

    @Test
    public void cameraAndPickerResultsWithOnlyAnAddress() throws Exception {
        open(0, 0);
        Intent camera = photoSource(0);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to a content address from the app's file provider, under
        // temp/temp.jpeg.
        assertEquals("content://com.weltaren.spootr2.fileprovider/temp/temp.jpeg", String.valueOf(output));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // A camera result with no data makes the activity start another activity with that same
        // output address as its data.
        assertEquals(output, shadowOf(activity).getNextStartedActivity().getData());

        Uri picked = Uri.parse("content://media/external/images/media/1");
        // The shadow content resolver serves the asset's bytes for the picked address, so the
        // activity can open it.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream("src/main/assets/empty.png"));
        shadowOf(activity).receiveResult(photoSource(1), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_profile_imageview).getVisibility());
        // The preview shows a bitmap decoded from the picked stream, not from the temp file.
        assertEquals(64, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageview_profile)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void backFinishesWithOk() throws Exception {
        open(0, 0);
        activity.findViewById(R.id.button_profile_back).performClick();
        // Back finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editFromTheMenuChangesTheItem() throws Exception {
        open(1, 1);
        menu(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The edit screen is built from the intent the menu started, so it receives the post's
        // data ("post 1").
        PostActivity edit = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        EditText editText = (EditText) edit.findViewById(R.id.editText_post);
        assertEquals("post 1", editText.getText().toString());
        editText.setText(" ");
        edit.findViewById(R.id.button_post_save).performClick();
        // Saving blank content sends nothing: the count stays at the one request from open().
        assertEquals(1, server.getRequestCount());

        editText.setText("changed");
        respond("200");
        edit.findViewById(R.id.button_post_save).performClick();
        Map<String, String> request = fields();
        assertEquals("editPost", request.get("action"));
        assertEquals("changed", request.get("content"));
        await(() -> edit.isFinishing());
        // The edit screen's result is fed back to the profile. The item then shows the new content
        // with no further request to the server.
        shadowOf(activity).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("changed", ((TextView) item(0).findViewById(R.id.text_post_content)).getText().toString());
    }

    @Test
    public void commentAddedRaisesTheItemsCount() throws Exception {
        open(1, 1);
        // Queued before the click because CommentActivity loads its comments during setup().
        respond("200", "[{\"id\":1,\"user_id\":3,\"content\":\"first\",\"comment_time\":\"2026-12-01 10:00:00\"}]");
        item(0).findViewById(R.id.button_post_comment).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        assertEquals("getComments", fields().get("action"));
        ListView list = (ListView) comments.findViewById(R.id.listview_comment);
        await(() -> list.getAdapter().getCount() == 1);

        EditText editText = (EditText) comments.findViewById(R.id.editText_comment);
        comments.findViewById(R.id.button_comment_send).performClick();
        // An empty comment sends nothing: still two requests, getMyPosts and getComments.
        assertEquals(2, server.getRequestCount());
        editText.setText("nice");
        respond("200");
        // Two answers: the addComment result, then the reloaded list of two comments.
        respond("200", "[{\"id\":1,\"user_id\":3,\"content\":\"first\",\"comment_time\":\"\"},{\"id\":2,\"user_id\":7,\"content\":\"nice\",\"comment_time\":\"\"}]");
        comments.findViewById(R.id.button_comment_send).performClick();
        Map<String, String> request = fields();
        assertEquals("addComment", request.get("action"));
        assertEquals("7", request.get("user_id"));
        assertEquals("1", request.get("post_id"));
        assertEquals("nice", request.get("content"));
        await(() -> list.getAdapter().getCount() == 2);

        comments.findViewById(R.id.button_comment_back).performClick();
        shadowOf(activity).receiveResult(intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        // The comment screen's result raises the post's comment label from the received
        // comment_count of 0 to "Comments 1".
        assertEquals("Comments 1", ((TextView) item(0).findViewById(R.id.button_post_comment)).getText().toString());
    }
}
