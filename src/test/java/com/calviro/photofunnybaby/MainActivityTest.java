/*
 * Drives MainActivity the way StartActivity does: it writes a PNG to the files directory and puts
 * that file's path in the intent. It then clicks tools, buttons and dialogs and checks the edited
 * bitmap's pixels, the saved files, the started intents and the preferences. StartActivityTest
 * reuses the static helpers photo, open, photoOf and assertColor. Every click and touch is
 * followed by idling the main looper, so work the activity posts has run before anything is
 * asserted. setUp clears static state left by earlier tests, mounts storage and grants the write
 * permission.
 */
package com.calviro.photofunnybaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calviro.photofunnybaby.stickers.StickerPGFragment;
import com.photoeditorlibrary.photoeditor.PhotoEditorView;
import com.photoeditorlibrary.stickerlib.StickerView;
import com.photoeditorlibrary.stickerlib.TextEditorDialogFragment;
import com.photoeditorlibrary.stickerlib.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import hotchemi.android.rate.AppRate;

/**
 * The editor, opened on a photo the test makes, as StartActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Fills the whole bitmap with left, then paints x from width / 2 to width with right. For
     * example, photo(200, 100, RED, BLUE) is red for x < 100 and blue for x >= 100.
     */
    static Bitmap photo(int width, int height, int left, int right) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        return photo;
    }

    static MainActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idling afterwards
        // runs whatever those callbacks posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Bitmap photoOf(MainActivity activity) {
        // The tests read results from the editor view's current bitmap after Ok or after a
        // flattening step.
        return ((PhotoEditorView) activity.findViewById(R.id.photoEditorView))
                .getTouchImageView().getBitmap();
    }

    static void assertColor(int expected, int actual) {
        // Compares red, green and blue separately, each within 8, and ignores alpha. Expected
        // 0xFF646464 passes against 0xFF6A5F64 because the differences are 6, 5 and 0. The failure
        // message is the actual colour in hex.
        int[] shifts = {16, 8, 0};
        for (int shift : shifts)
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF,
                    (actual >> shift) & 0xFF, 8);
    }

    private MainActivity openWith(Bitmap photo) throws IOException {
        // The path goes under mCurrentPhotoPath, which is the same extra StartActivity sends after
        // a camera capture.
        File file = new File(application.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 is lossless, so the pixel checks see exactly the colours that
            // photo drew.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return open(new Intent(application, MainActivity.class)
                .putExtra("mCurrentPhotoPath", file.getAbsolutePath()));
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void tapFirstCell(View grid) {
        // The frame tool's container holds its RecyclerView as its first child, while the sticker
        // grid is itself a RecyclerView.
        RecyclerView recyclerView = grid instanceof RecyclerView ? (RecyclerView) grid
                : (RecyclerView) ((ViewGroup) grid).getChildAt(0);
        recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private Bitmap asset(String path) throws IOException {
        return BitmapFactory.decodeStream(application.getAssets().open(path));
    }

    private static void shown(MainActivity activity, int visibility, int... ids) {
        for (int id : ids)
            assertEquals(visibility, activity.findViewById(id).getVisibility());
    }

    private File[] saved() {
        // This is the folder the editor saves into: the public Pictures directory plus the
        // saveFolderName string.
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), application.getString(R.string.saveFolderName));
        File[] files = folder.listFiles();
        // listFiles returns null when the folder does not exist yet, and that counts as nothing
        // saved.
        return files == null ? new File[0] : files;
    }

    private static String snackbar(MainActivity activity) {
        // Idles first, so that a snackbar shown by posted work is in the layout before its text is
        // read.
        ShadowLooper.idleMainLooper();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text.getText().toString();
    }

    /**
     * AppRate and FileProvider keep what the first test's application gave them in static fields.
     */
    static void forgetEarlierTests() throws ReflectiveOperationException {
        // Robolectric gives each test a new Application. Nulling the singleton and emptying the
        // cache make both libraries build again from the current one. The fields are looked up by
        // their private names, so a renamed field fails here with NoSuchFieldException.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        forgetEarlierTests();
        // Mounted storage and a granted write permission are the defaults;
        // savesThePhotoWhenWritingIsAllowed denies the permission itself before opening.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void stickerIsBakedIntoThePhoto() throws IOException {
        // The photo is all green, so any other colour after Ok must come from the sticker.
        MainActivity activity = openWith(photo(200, 100, Color.GREEN, Color.GREEN));
        int stickerColor = asset("stickers/c_1/1.png").getPixel(32, 32);
        // The first pass leaves the sticker tool with back and must leave nothing behind; the
        // second pass confirms with Ok and must bake the sticker in.
        for (boolean ok : new boolean[]{false, true}) {
            click(activity, R.id.imgTlStickers);
            TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
            assertEquals(4, tabs.getTabCount());
            // Reads the four tab titles by adding i to R.string.sc_1, which relies on sc_1 to sc_4
            // having consecutive resource ids.
            for (int i = 0; i < 4; i++)
                assertEquals(activity.getString(R.string.sc_1 + i), ((TextView) tabs.getTabAt(i)
                        .getCustomView().findViewById(R.id.tabItemViewText)).getText().toString());
            shown(activity, View.VISIBLE, R.id.viewpager);
            StickerPGFragment first = null;
            // Picks the fragment whose STICKER_CATEGORIES argument is 1. If no such fragment
            // exists, first stays null and the grid lookup below throws.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
                if (fragment instanceof StickerPGFragment && fragment.getArguments()
                        .getInt(StickerPGFragment.STICKER_CATEGORIES) == 1)
                    first = (StickerPGFragment) fragment;
            RecyclerView grid = first.getView().findViewById(R.id.rvEmoji);
            assertEquals(21, grid.getAdapter().getItemCount());
            tapFirstCell(grid);
            // Choosing a sticker hides the pager and leaves the sticker over the photo, waiting
            // for back or Ok.
            shown(activity, View.GONE, R.id.viewpager);
            if (ok)
                click(activity, R.id.tbOk);
            else
                activity.onBackPressed();
        }
        Bitmap result = photoOf(activity);
        // The centre must show the asset's pixel (32, 32), while (5, 5) and (100, 5) stay green,
        // so the sticker lies over the middle without reaching the top edge.
        assertColor(stickerColor, result.getPixel(100, 50));
        assertColor(Color.GREEN, result.getPixel(5, 5));
        assertColor(Color.GREEN, result.getPixel(100, 5));
    }

    @Test
    public void frameAndColourAreBakedIntoThePhoto() throws IOException {
        int gray = Color.rgb(100, 100, 100);
        // Mid grey of 100 in every channel, so brightness and frame changes show up as plain
        // numbers.
        MainActivity activity = openWith(photo(200, 100, gray, gray));
        int frameColor = asset("frame/1.png").getPixel(0, 0);
        for (boolean ok : new boolean[]{false, true}) {
            click(activity, R.id.imgTlMask);
            shown(activity, View.VISIBLE, R.id.frameLayout, R.id.frameBrightnessControl);
            // The cancelled pass sets brightness 170 and the confirmed pass sets 150, so a value
            // leaking from the cancelled pass would show as 170 rather than 150.
            tapFirstCell(activity.findViewById(R.id.frameLayout));
            ((SeekBar) activity.findViewById(R.id.sbBright_value)).setProgress(ok ? 150 : 170);
            if (ok)
                click(activity, R.id.tbOk);
            else
                activity.onBackPressed();
            // Ok on an empty sticker tool flattens what shows, and nothing may be left over.
            click(activity, R.id.imgTlStickers);
            click(activity, R.id.tbOk);
            Bitmap result = photoOf(activity);
            // After Ok, the corner (2, 2) shows the frame asset's pixel (0, 0) and the centre
            // shows progress 150 as 150 in each channel. After back, both pixels stay at grey 100.
            assertColor(ok ? frameColor : gray, result.getPixel(2, 2));
            assertColor(ok ? Color.rgb(150, 150, 150) : gray, result.getPixel(100, 50));
        }

        activity = openWith(photo(200, 100, Color.RED, Color.RED));
        click(activity, R.id.imgTlMask);
        ((SeekBar) activity.findViewById(R.id.sbSaturation_value)).setProgress(0);
        click(activity, R.id.tbOk);
        // Saturation 0 turns the red photo grey: all three channels are equal, and red above 20
        // shows it did not simply go black.
        int grey = photoOf(activity).getPixel(100, 50);
        assertTrue(Color.red(grey) > 20);
        assertColor(Color.rgb(Color.red(grey), Color.red(grey), Color.red(grey)), grey);
    }

    @Test
    public void flipsAndTurnsThePhoto() throws IOException {
        // Red on the left and blue on the right, so a horizontal flip swaps which side is blue.
        MainActivity activity = openWith(photo(200, 100, Color.RED, Color.BLUE));
        click(activity, R.id.imgTlTransform);
        click(activity, R.id.imgTVFlipHorizontal);
        click(activity, R.id.tbOk);
        Bitmap flipped = photoOf(activity);
        assertColor(Color.BLUE, flipped.getPixel(10, 50));
        assertColor(Color.RED, flipped.getPixel(190, 50));

        // Rotate right is confirmed, and rotate left is then cancelled with back. The photo must
        // therefore end turned once, with 200 x 100 becoming 100 x 200.
        click(activity, R.id.imgTlTransform);
        click(activity, R.id.imgTVRotateRight);
        click(activity, R.id.tbOk);
        click(activity, R.id.imgTlTransform);
        click(activity, R.id.imgTVRotateLeft);
        activity.onBackPressed();
        // Opening the sticker tool and pressing Ok writes the turned view into the bitmap before
        // it is read.
        click(activity, R.id.imgTlStickers);
        click(activity, R.id.tbOk);
        Bitmap turned = photoOf(activity);
        assertEquals(100, turned.getWidth());
        assertEquals(200, turned.getHeight());
        // After the flip, blue is on the left; turning right carries the left edge to the top, so
        // blue ends at the top and red at the bottom.
        assertColor(Color.BLUE, turned.getPixel(50, 10));
        assertColor(Color.RED, turned.getPixel(50, 190));
    }

    private TextEditorDialogFragment editor(MainActivity activity, String text) {
        // Idles first, so the dialog fragment the tool shows is committed and can be found by its
        // tag.
        ShadowLooper.idleMainLooper();
        TextEditorDialogFragment editor = (TextEditorDialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag(TextEditorDialogFragment.TAG);
        EditText editText = editor.getView().findViewById(R.id.add_text_edit_text);
        editText.setText(text);
        return editor;
    }

    private static void done(TextEditorDialogFragment editor) {
        editor.getView().findViewById(R.id.add_text_done).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, x and y are in the sticker view's own
        // coordinates, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void textIsAddedEditedAndBaked() throws IOException, ReflectiveOperationException {
        MainActivity activity = openWith(photo(200, 100, Color.WHITE, Color.WHITE));
        StickerView stickers = ((PhotoEditorView) activity.findViewById(R.id.photoEditorView))
                .getStickerView();
        int red = activity.getResources().getColor(R.color.cp_3);
        click(activity, R.id.imgTlText);
        // The ad view is hidden while the text editor is open and shown again after Done.
        shown(activity, View.INVISIBLE, R.id.adView);
        // Colour child 2 must give cp_3 and font child 4 must give fonts/5.ttf, so font files are
        // numbered from 1 while children count from 0.
        TextEditorDialogFragment editor = editor(activity, "Hello baby");
        ((ViewGroup) editor.getView().findViewById(R.id.add_text_colors)).getChildAt(2).performClick();
        ((ViewGroup) editor.getView().findViewById(R.id.add_text_fonts)).getChildAt(4).performClick();
        done(editor);
        TextSticker first = (TextSticker) stickers.getStickers().get(0);
        assertEquals("Hello baby", first.getText());
        assertEquals(red, first.getColor());
        assertEquals("fonts/5.ttf", first.getFontName());
        shown(activity, View.VISIBLE, R.id.rvTextView, R.id.adView);

        // The add-text entry in the text tool's list opens the editor for a second, separate
        // sticker.
        click(activity, R.id.imgTlTextRVTextView);
        done(editor(activity, "Two"));
        assertEquals(2, stickers.getStickers().size());
        // A touch that moves 40 px is a drag, and it must not open the text editor, unlike the
        // plain tap below.
        float x = stickers.getWidth() / 2f, y = stickers.getHeight() / 2f;
        touch(stickers, MotionEvent.ACTION_DOWN, x, y);
        touch(stickers, MotionEvent.ACTION_MOVE, x, y + 40);
        touch(stickers, MotionEvent.ACTION_UP, x, y + 40);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TextEditorDialogFragment.TAG));

        // After the drag, a tap at the same centre point opens the editor for first rather than
        // for the sticker added second. Done then changes first in place, keeping it at index 0.
        touch(stickers, MotionEvent.ACTION_DOWN, x, y);
        touch(stickers, MotionEvent.ACTION_UP, x, y);
        editor = editor(activity, "Bye");
        done(editor);
        assertEquals("Bye", first.getText());
        assertSame(first, stickers.getStickers().get(0));

        click(activity, R.id.imgTlTextRVTextView);
        // Pressing Done with empty text must add no sticker, so the count stays at 2.
        done(editor(activity, ""));
        assertEquals(2, stickers.getStickers().size());

        click(activity, R.id.tbOk);
        Bitmap result = photoOf(activity);
        // Counts exact matches with cp_3. Anti-aliased glyph edges blend with the white, so only
        // solid parts of the text count, and more than 10 such pixels show the text was baked in.
        int redPixels = 0;
        for (int px = 0; px < result.getWidth(); px++)
            for (int py = 0; py < result.getHeight(); py++)
                if (result.getPixel(px, py) == red)
                    redPixels++;
        assertTrue(redPixels > 10);

        Field showAds = MyApplication.class.getDeclaredField("showAds");
        showAds.setAccessible(true);
        // showAds is private, so it is set by reflection on the live application. The next editor
        // opens with ads off, and adding text must still work there.
        showAds.set(MyApplication.getInstance(), false);
        activity = openWith(photo(200, 100, Color.WHITE, Color.WHITE));
        click(activity, R.id.imgTlText);
        done(editor(activity, "No ads"));
        assertEquals(1, ((PhotoEditorView) activity.findViewById(R.id.photoEditorView))
                .getStickerView().getStickers().size());
    }

    @Test
    public void savesThePhotoWhenWritingIsAllowed() throws IOException {
        // The permission is denied before the activity exists, so Save has to ask for it.
        shadowOf(application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = openWith(photo(160, 90, Color.RED, Color.BLUE));
        click(activity, R.id.tbSave);
        // Delivers a denied answer as the system would after the request. The activity must
        // respond with the permission_message snackbar and write no file.
        activity.onRequestPermissionsResult(456,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_message), snackbar(activity));
        assertEquals(0, saved().length);

        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = openWith(photo(160, 90, Color.RED, Color.BLUE));
        click(activity, R.id.tbSave);
        // With the permission already granted, Save writes at once and reports
        // save_image_snackbar.
        assertEquals(activity.getString(R.string.save_image_snackbar), snackbar(activity));
        // The saved file must decode at the photo's 160 x 90 with blue on the right half, and
        // first_save must record one save.
        Bitmap jpeg = BitmapFactory.decodeFile(saved()[0].getPath());
        assertEquals(160, jpeg.getWidth());
        assertEquals(90, jpeg.getHeight());
        assertColor(Color.BLUE, jpeg.getPixel(150, 45));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(application)
                .getInt("first_save", 0));
    }

    @Test
    public void sharesThePhotoWithTheStoreLink() throws IOException {
        MainActivity activity = openWith(photo(120, 60, Color.GREEN, Color.GREEN));
        click(activity, R.id.tbShare);
        // Share starts a chooser that wraps an ACTION_SEND intent whose stream is a FileProvider
        // URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.calviro.photofunnybaby.fileprovider", stream.getAuthority());
        // The shared PNG is written into cache/images and named after the app_name string, and the
        // URI's last segment must be that same file name.
        File file = new File(new File(application.getCacheDir(), "images"),
                application.getString(R.string.app_name) + ".png");
        assertEquals(file.getName(), stream.getLastPathSegment());
        Bitmap png = BitmapFactory.decodeFile(file.getPath());
        assertEquals(120, png.getWidth());
        assertColor(Color.GREEN, png.getPixel(60, 30));
        // The message text must end with the store page prefix followed by the package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                activity.getString(R.string.market_url_details_prefix) + "com.calviro.photofunnybaby"));
    }

    /**
     * Leaves the transform tool once with back and checks that back only closes the tool. It then
     * makes a real change with a vertical flip and Ok, presses home, and returns with the save
     * question showing.
     */
    private MainActivity openAfterOk() throws IOException {
        MainActivity activity = openWith(photo(100, 100, Color.RED, Color.BLUE));
        click(activity, R.id.imgTlTransform);
        shown(activity, View.GONE, R.id.tbHome);
        // Back inside a tool returns to the tool list and shows home again; it must not finish the
        // activity.
        activity.onBackPressed();
        shown(activity, View.VISIBLE, R.id.tbHome, R.id.rvConstraintTools);
        shown(activity, View.GONE, R.id.tbOk, R.id.rvTransformView);
        assertFalse(activity.isFinishing());
        click(activity, R.id.imgTlTransform);
        click(activity, R.id.imgTVFlipVertical);
        click(activity, R.id.tbOk);
        click(activity, R.id.tbHome);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.save_question),
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        return activity;
    }

    @Test
    public void backLeavesOrAsksToSave() throws IOException {
        // With no edit made, back finishes the editor without asking anything.
        MainActivity untouched = openWith(photo(100, 100, Color.RED, Color.BLUE));
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());

        // The neutral button discards the change: the editor finishes and nothing is saved.
        MainActivity discarded = openAfterOk();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(discarded.isFinishing());
        assertEquals(0, saved().length);

        // The positive button saves: exactly one file appears and the editor stays open.
        MainActivity kept = openAfterOk();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(kept.isFinishing());
        assertEquals(1, saved().length);
    }

    @Test
    public void moreAppsOpensTheStore() throws IOException {
        MainActivity activity = openWith(photo(100, 100, Color.RED, Color.BLUE));
        click(activity, R.id.imgTlPromo);
        // The promo dialog's promoApp view must start a store view intent for this package's
        // details.
        ShadowDialog.getLatestDialog().findViewById(R.id.promoApp).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.calviro.photofunnybaby"), store.getData());
    }

    @Test
    public void rateDialogShowsOnTheThirdLaunchAfterThreeDays() throws IOException {
        openWith(photo(100, 100, Color.RED, Color.BLUE));
        // The first launch must not ask for a rating.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Backdates AppRate's stored install date by four days and records two earlier launches; 4
        // * 24 * 3600 * 1000L is 345,600,000 ms. The next open is therefore the third launch after
        // more than three days.
        application.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date",
                        System.currentTimeMillis() - 4 * 24 * 3600 * 1000L)
                .putInt("android_rate_launch_times", 2).commit();
        openWith(photo(100, 100, Color.RED, Color.BLUE));
        android.app.AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertEquals(application.getString(hotchemi.android.rate.R.string.rate_dialog_title),
                shadowOf(rate).getTitle().toString());
    }

    @Test
    public void rewardedSaveNeedsTheReward() throws IOException {
        MainActivity activity = openWith(photo(100, 100, Color.RED, Color.BLUE));
        // With the permission granted, Save writes a file straight away.
        click(activity, R.id.tbSave);
        assertEquals(1, saved().length);

        // The rewarded-ad callbacks are called directly here. Closing without onRewarded shows
        // cancel_rewarded_dialog_text and saves nothing more.
        activity.onRewardedVideoStarted();
        activity.onRewardedVideoAdClosed();
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.cancel_rewarded_dialog_text),
                ((TextView) cancelled.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, saved().length);

        activity.onRewardedVideoStarted();
        // onRewarded receives a null reward item, so the activity must not read it. A reward
        // before closing makes the close save a second file.
        activity.onRewarded(null);
        activity.onRewardedVideoAdClosed();
        assertEquals(2, saved().length);
    }
}
