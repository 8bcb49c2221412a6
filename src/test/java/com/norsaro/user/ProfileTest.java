/*
 * Drives the user centre's account screen end to end under Robolectric. Profile fields are typed,
 * saved and read back after reopening, and a bad ID number or a blank name is refused before
 * anything is sent. Avatars are uploaded from the gallery or the camera. Each test reaches the
 * account screen through Screens by logging in from the user-centre row. The upload helper plays
 * the photo window, the picking app and the wait for the uploading dialog, then reads the photo
 * URL back from the stored user. Gallery stands in for MediaStore so that content URIs resolve to
 * a real PNG file.
 */
package com.norsaro.user;

import static com.norsaro.user.Screens.click;
import static com.norsaro.user.Screens.dialog;
import static com.norsaro.user.Screens.text;
import static com.norsaro.user.Screens.toast;
import static com.norsaro.user.Screens.type;
import static com.norsaro.user.Screens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.norsaro.AppTestSupport;
import com.norsaro.activity.AccountActivity;
import com.norsaro.activity.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sz12308.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Job 2, the profile: real name, ID number and address; a new avatar uploaded and shown in the user centre. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Screens s;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        // a phone with its storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        s = new Screens();
    }

    @Test
    public void profileIsSavedAndAGalleryAvatarShowsInTheUserCentre() throws Exception {
        // The row opens the login screen because nobody is logged in yet, and the new mobile is
        // registered from there before logging in with it.
        Screens.register(s.open(R.id.layout_user, LoginActivity.class), "13922223333", "abc123");
        s.logIn("13922223333", "abc123");
        // Once logged in, the same row starts the account screen, whose nickname shows the
        // registered mobile.
        AccountActivity account = s.open(R.id.layout_user, AccountActivity.class);
        assertEquals("13922223333", text(account, R.id.etNickName));
        type(account, R.id.etFullname, "王五");
        type(account, R.id.etIdentitycard, "11010519491231002X");
        type(account, R.id.etAddress, "广州市天河区");
        click(account, R.id.btnSave);
        // Saving closes the screen only after the server answers, so the toast is read once the
        // reply has arrived.
        AppTestSupport.idleUntil(account::isFinishing);
        assertEquals("修改成功", toast());

        // A fresh account screen must show all three values, so they round-trip through the server
        // rather than staying in the old views.
        account = s.open(R.id.layout_user, AccountActivity.class);
        assertEquals("王五", text(account, R.id.etFullname));
        assertEquals("11010519491231002X", text(account, R.id.etIdentitycard));
        assertEquals("广州市天河区", text(account, R.id.etAddress));

        // the gallery answers a picture that MediaStore's DATA column names
        Gallery.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png").getPath();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", new File(Gallery.path));
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        // the image loader is held paused, so the user centre's head still names what it loads
        ImageLoader.getInstance().pause();
        String photo = upload(account, R.id.btn_gallery, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("头像上传成功", toast());
        ImageView head = s.my.getView().findViewById(R.id.imgHead);
        // With loading paused, the loader still holds the key it was asked to load for the view,
        // the URL followed by an underscore, so the prefix shows the head uses the newly stored
        // photo.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(head).startsWith(photo + "_"));
        ImageLoader.getInstance().resume();
    }

    @Test
    public void cameraAvatarUploadsAndAFailedUploadClosesTheDialogWithItsReason() throws Exception {
        s.logIn();
        AccountActivity account = s.open(R.id.layout_user, AccountActivity.class);
        // Camera uploads need Gallery too, because the helper looks up through it the output URI
        // the app asked the camera to fill.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        String first = upload(account, R.id.btn_camera, null);
        // The stored URL points under /upload/, where ApiServer serves uploaded photos.
        assertTrue(first.contains("/upload/"));

        // A three-digit failure is answered as that HTTP status with a plain-text body, so this
        // upload fails and the user keeps the first photo.
        AppTestSupport.server().failNext("/user/updateUserPhoto.srv", "500");
        assertEquals(first, upload(account, R.id.btn_camera, null));
        assertEquals("请求返回Code：500", toast());

        // an answer that is not JSON (the web server's plain-text page) closes the dialog too
        AppTestSupport.server().failNext("/user/updateUserPhoto.srv", "200");
        assertEquals(first, upload(account, R.id.btn_camera, null));
        assertEquals("服务器繁忙，请稍后再试", toast());
    }

    @Test
    public void badIdNumberOrEmptyNameIsRefusedBeforeSending() throws Exception {
        s.logIn();
        AccountActivity account = s.open(R.id.layout_user, AccountActivity.class);
        assertEquals("张三", text(account, R.id.etFullname));
        // Only the last character differs from the number accepted in the first test.
        type(account, R.id.etIdentitycard, "110105194912310021");
        click(account, R.id.btnSave);
        assertEquals("请输入正确的身份证号码", toast());
        type(account, R.id.etIdentitycard, "");
        // A single space counts as no name.
        type(account, R.id.etFullname, " ");
        click(account, R.id.btnSave);
        assertEquals("请输入您的真实姓名", toast());
        // Neither refusal closes the screen, unlike a successful save.
        assertFalse(account.isFinishing());
    }

    /**
     * Taps the avatar, picks the source in the photo window, answers as the gallery or camera app
     * would and waits until the uploading dialog closes; returns the stored photo URL.
     */
    private static String upload(AccountActivity account, int source, Intent galleryAnswer) throws Exception {
        click(account, R.id.img_uerhead);
        // Robolectric's application shadow holds the photo window as the latest popup.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(source).performClick();
        // The source button starts the picking app for a result; the shadow records the request
        // instead of launching anything.
        ShadowActivity.IntentForResult asked = shadowOf(account).getNextStartedActivityForResult();
        if (galleryAnswer == null) {
            // the camera app writes its photo to the media entry that Android made of the file address
            Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Gallery answers this query with one DATA column holding the current path, so column
            // 0 is the file the camera should fill.
            Cursor entry = account.getContentResolver().query(out, null, null, null, null);
            assertTrue(entry.moveToFirst());
            ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", new File(entry.getString(0)));
        }
        // The camera answer carries no data intent, only the file written above; the gallery
        // answer carries the picked URI.
        shadowOf(account).receiveResult(asked.intent, Activity.RESULT_OK, galleryAnswer);
        // Waiting for the dialog fragment to go covers success and failure alike.
        AppTestSupport.idleUntil(() -> dialog(account) == null);
        // The cast fails if a dialog other than the uploading ProgressDialog was shown last.
        ProgressDialog uploading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse("the uploading dialog closes", uploading.isShowing());
        // Read from the stored USERINFO, so after a failed upload it is still the previous URL.
        return user().getPhoto();
    }

    /** The gallery's MediaStore: every picture is the one file at {@link #path}, the last one scanned. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the provider instance Robolectric builds sees the value the test or call sets.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // URI, projection and selection are ignored: every query gets this one row.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The method name is not checked; any call replaces the path and answers a fixed media
            // URI under EXTRA_STREAM.
            path = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: inserts give no URI, deletes and updates change zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
