/*
 * Robolectric tests walk the person centre and the screens it opens: the profile fields, avatar
 * changes from the album and the camera, the work card viewer, the description editor, the bank
 * card editor and the course list. Most tests call login() first and then center(). center()
 * builds a fresh PersonCenterActivity and waits until the profile name and the avatar are in, so
 * later reads of its views see server data. Screens opened from the centre are taken from the
 * intent it started and launched with start(). Their results are sent back by hand with
 * receiveResult, because Robolectric records a started activity instead of running it.
 */
package com.lorrotec.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrotec.coach.activity.BankcardActivity;
import com.lorrotec.coach.activity.ImageShowActivity;
import com.lorrotec.coach.activity.MyTimeTableActivity;
import com.lorrotec.coach.activity.PersonCenterActivity;
import com.lorrotec.coach.activity.PersonDescActiviy;
import com.lorrotec.coach.helper.FileHelper;
import com.lorrotec.coach.helper.FileManager;
import com.lorrotec.coach.widget.NavBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import media.MediaProviderStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 29-34: the person centre, its avatar, work card, description, bank card and course list. */
public class PersonCenterTest extends AppTest {

    /** The person centre once its profile and avatar have loaded. */
    static PersonCenterActivity center() {
        // setup() runs the whole create, start and resume sequence, so the profile request is
        // already under way when the wait begins.
        PersonCenterActivity center = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        ImageView avatar = (ImageView) center.findViewById(R.id.iv_avatar);
        // Both parts of the condition are needed. The name shows the profile answer arrived. A
        // null loading URI from the image loader means no avatar load is still pending for that
        // view, so shownWidth reads the final bitmap.
        waitFor(() -> text(center, R.id.txt_master_name).equals("王建国")
                && ImageLoader.getInstance().getLoadingUriForView(avatar) == null);
        return center;
    }

    /** Width of the bitmap an image view shows, 0 while it shows none. */
    private static int shownWidth(View view) {
        // Any other drawable, or none at all, gives 0, so callers can wait for a width without
        // risking a cast failure.
        Drawable d = ((ImageView) view).getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
                ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static void writeImage(File file, int width) throws Exception {
        // Every image is 20 pixels high, so tests tell images apart only by width: 30 for the
        // album pick and 40 for the camera shot. ImageIO.write returns false when it finds no PNG
        // writer, so the assert stops the test here instead of letting it wait for a file that was
        // never written.
        assertTrue(ImageIO.write(new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB), "png", file));
    }

    @Test
    public void showsTheCoachProfile() {
        login();
        PersonCenterActivity center = center();
        assertEquals("110108198001011234", text(center, R.id.txt_id_card));
        assertEquals("阳光驾校", text(center, R.id.txt_school_name));
        assertEquals("北京市海淀区学院路1号", text(center, R.id.txt_address));
        assertEquals("JL-110108-0001", text(center, R.id.txt_master_card_num));
        assertTrue(text(center, R.id.txt_desc).startsWith("十年教龄"));
        assertEquals("2", text(center, R.id.person_notify_text));
        assertEquals(View.VISIBLE, center.findViewById(R.id.person_notify_text).getVisibility());
        assertEquals(ACCOUNT, text(center, R.id.txt_account));
        assertEquals(ACCOUNT, text(center, R.id.txt_tel_phone));
        // The avatar served for the logged-in coach is 64 pixels wide; later tests look for 30 and
        // 40 to see a change.
        assertEquals(64, shownWidth(center.findViewById(R.id.iv_avatar)));
    }

    /** Chooses album or camera in the avatar popup and returns the request the app started. */
    private IntentForResult choose(PersonCenterActivity center, int choice) {
        // Tapping the avatar opens a popup with the album and camera choices, and the shadow
        // application records the latest popup shown.
        center.findViewById(R.id.iv_avatar).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(choice).performClick();
        // The choice starts an activity for a result, which Robolectric records instead of
        // launching; callers answer it with receiveResult.
        return shadowOf(center).getNextStartedActivityForResult();
    }

    @Test
    public void changesTheAvatarFromAlbumAndCamera() throws Exception {
        login();
        PersonCenterActivity center = center();
        IntentForResult album = choose(center, R.id.txt_pick_photo);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, album.intent.getAction());
        shadowOf(center).receiveResult(album.intent, Activity.RESULT_OK, null);
        assertEquals("null", ShadowToast.getTextOfLatestToast());
        File picked = new File(center.getCacheDir(), "picked.png");
        writeImage(picked, 30);
        album = choose(center, R.id.txt_pick_photo);
        // The data URI points at a 30-pixel-wide PNG in the cache dir, so a shown width of 30
        // proves that this exact file went through.
        shadowOf(center).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> shownWidth(center.findViewById(R.id.iv_avatar)) == 30);
        // A freshly built person centre must load the 30-wide avatar again, which shows the change
        // reached the server and not only the view in hand.
        PersonCenterActivity next = center();
        assertEquals(30, shownWidth(next.findViewById(R.id.iv_avatar)));

        ShadowToast.reset();
        // Registers a content provider under the MediaStore authority, so that authority resolves
        // to a provider while the camera path runs.
        Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
        // The folders FileManager made when it loaded may be gone (removed, or storage changed since).
        FileHelper.delete(new File(FileManager.manager.imageCatchDir()));
        IntentForResult camera = choose(next, R.id.txt_take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app names the camera's output file in EXTRA_OUTPUT. The test plays the camera by
        // writing a 40-wide PNG at that path before it answers.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(new File(output.getPath()), 40);
        // The data intent is null, so the new avatar can only come from the output URI the app
        // chose.
        shadowOf(next).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> shownWidth(next.findViewById(R.id.iv_avatar)) == 40);
        // Another new person centre must show the 40-wide avatar, which proves it was saved.
        assertEquals(40, shownWidth(center().findViewById(R.id.iv_avatar)));
    }

    @Test
    public void failedProfileIsToldAndOpensNoProfileScreens() {
        // There is no login() here, so the profile request fails and the app shows its
        // expired-login toast.
        PersonCenterActivity center = start(PersonCenterActivity.class);
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Each of these entries needs loaded profile data; after the failure none of them may
        // start a screen.
        for (int id : new int[] {R.id.layout_desc, R.id.layout_my_time_table, R.id.layout_master_pic}) {
            center.findViewById(id).performClick();
        }
        // getNextStartedActivity returns null when nothing was started, which covers all three
        // clicks at once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void workCardOpensInTheViewerAndATapClosesIt() throws Exception {
        login();
        PersonCenterActivity center = center();
        center.findViewById(R.id.layout_master_pic).performClick();
        Intent show = nextStarted();
        assertEquals(ImageShowActivity.class.getName(), show.getComponent().getClassName());
        // The viewer receives the card's full URL on the test server in the "url" extra.
        assertEquals(server.url() + "/files/badge.png", show.getStringExtra("url"));
        // The card comes once the viewer stands; a card of the viewer's shape at a fraction of its size fills it.
        final ImageShowActivity viewer;
        final ImageView photo;
        final int fraction;
        // Inside the block the viewer is started, its ImageView is measured, and the card bytes
        // are put into the server's files map, all before the lock is released.
        synchronized (server) {
            viewer = start(ImageShowActivity.class, show);
            photo = (ImageView) viewer.findViewById(R.id.imgview_photo);
            // The gcd of the view's two sides gives the smallest whole-size card with the view's
            // exact shape. For a 480 by 800 view the gcd is 160, so the card is 3 by 5 and filling
            // the view needs a scale of 160.
            fraction = BigInteger.valueOf(photo.getWidth()).gcd(BigInteger.valueOf(photo.getHeight())).intValue();
            ByteArrayOutputStream card = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(photo.getWidth() / fraction, photo.getHeight() / fraction,
                    BufferedImage.TYPE_INT_RGB), "png", card);
            this.<Map<String, byte[]>>serverField("files").put("badge.png", card.toByteArray());
        }
        // A matching width means the card bitmap has arrived; idle() then lets layout and the
        // matrix setup run.
        waitFor(() -> shownWidth(photo) == photo.getWidth() / fraction);
        idle();
        assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
        float[] zoom = new float[9];
        photo.getImageMatrix().getValues(zoom);
        // With a fraction of 1 the expected scale would also be 1 and would pass without any
        // zooming, so real enlargement is required first.
        assertTrue(fraction > 1);
        // MSCALE_X is the horizontal scale among the nine matrix values; the 0.01 margin allows
        // for float rounding.
        assertEquals(fraction, zoom[Matrix.MSCALE_X], 0.01f);
        long t = SystemClock.uptimeMillis();
        // The tap lands at the view's centre, with down and up 50 ms apart, which reads as a
        // single tap.
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Moving the main looper one second ahead lets any delayed tap handling run, such as
        // waiting to rule out a double tap, before finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void editsTheDescription() throws Exception {
        login();
        PersonCenterActivity center = center();
        center.findViewById(R.id.layout_desc).performClick();
        // The editor is opened for a result, and the request is kept so the editor's answer can be
        // sent back later.
        IntentForResult edit = shadowOf(center).getNextStartedActivityForResult();
        PersonDescActiviy desc = start(PersonDescActiviy.class, edit.intent);
        EditText content = (EditText) desc.findViewById(R.id.edt_content);
        assertTrue(content.getText().toString().startsWith("十年教龄"));
        content.setText("");
        NavBar nav = (NavBar) desc.findViewById(R.id.nav_bar);
        // The dialog count is taken before saving: a blank description must be refused without
        // opening any dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        nav.mTxtSave.performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Back with unsaved changes asks for confirmation, and cancel must leave the editor open.
        desc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定放弃此次编辑吗？", ((TextView) ask.findViewById(R.id.dialog_back_msg)).getText().toString());
        ask.findViewById(R.id.dialog_btn_cancle).performClick();
        assertFalse(desc.isFinishing());
        content.setText("新的简介");
        nav.mTxtSave.performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(desc.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(desc).getResultCode());
        // The editor's result intent is handed to the centre by hand. The centre must show the new
        // text at once, and a freshly loaded centre must show it from the server.
        shadowOf(center).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(desc).getResultIntent());
        assertEquals("新的简介", text(center, R.id.txt_desc));
        assertEquals("新的简介", text(center(), R.id.txt_desc));

        // A person centre rebuilt while the editor was open (the screen turned) takes the text before it resumes.
        PersonCenterActivity rebuilt = Robolectric.buildActivity(PersonCenterActivity.class).create().start().get();
        // onActivityResult is protected, so it is called by reflection. It is looked up on
        // Activity and invoked on the instance, so normal virtual dispatch runs the
        // PersonCenterActivity override. The centre was only created and started, never resumed,
        // and must still apply the "desc" extra.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(rebuilt, edit.requestCode, Activity.RESULT_OK, new Intent().putExtra("desc", "再改的简介"));
        assertEquals("再改的简介", text(rebuilt, R.id.txt_desc));
    }

    @Test
    public void editsTheBankCard() {
        login();
        PersonCenterActivity center = center();
        center.findViewById(R.id.txt_bank_card).performClick();
        BankcardActivity bank = start(BankcardActivity.class, nextStarted());
        // The stored card number is shown in groups of four digits.
        assertEquals("6222 0202 0011 2233 445", text(bank, R.id.tv_banknum));
        assertEquals("中国银行北京海淀支行", text(bank, R.id.tv_bankkhh));
        NavBar nav = (NavBar) bank.findViewById(R.id.nav_bar);
        // The pen icon switches the screen to edit mode, which reveals the input fields.
        nav.mIvEditPen.performClick();
        assertEquals(View.VISIBLE, bank.findViewById(R.id.et_banknum).getVisibility());
        ((EditText) bank.findViewById(R.id.et_banknum)).setText("6217000011112222");
        ((EditText) bank.findViewById(R.id.et_bankkhh)).setText("建设银行北京分行");
        // The tick icon submits both fields; on success the screen shows a toast and finishes.
        nav.mIvAllRight.performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bank.isFinishing());
        center().findViewById(R.id.txt_bank_card).performClick();
        bank = start(BankcardActivity.class, nextStarted());
        // The number typed without spaces comes back grouped: 6217000011112222 is split every four
        // digits into 6217 0000 1111 2222.
        assertEquals("6217 0000 1111 2222", text(bank, R.id.tv_banknum));
        assertEquals("建设银行北京分行", text(bank, R.id.tv_bankkhh));
    }

    @Test
    public void listsMyCourses() {
        login();
        center().findViewById(R.id.layout_my_time_table).performClick();
        MyTimeTableActivity table = start(MyTimeTableActivity.class, nextStarted());
        ListView list = (ListView) table.findViewById(R.id.listview);
        String[] names = {"科目二 场地训练", "科目三 道路驾驶", "科目二 模拟考试"};
        assertEquals(3, list.getAdapter().getCount());
        // Each row is built straight from the adapter with no recycled view. The order number is
        // 1-based, so row 0 shows 1.
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.txt_order_num)).getText());
            assertEquals(names[i], ((TextView) row.findViewById(R.id.txt_order_title)).getText());
        }
    }
}
