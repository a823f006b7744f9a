/*
 * Builds StartActivity with the storage permission granted or denied and answers the gallery pick
 * and camera capture it starts with Robolectric results. It then opens the editor intent the
 * activity sends and uses MainActivityTest's helpers to check the photo that arrives. It also
 * checks which ad request extras each answer to the consent dialog leaves on MyApplication. setUp
 * clears the same static library state that MainActivityTest clears.
 */
package com.calviro.photofunnybaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The start screen: the photo from the gallery or the camera reaches the editor, and the consent
 * for personalised ads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws ReflectiveOperationException {
        MainActivityTest.forgetEarlierTests();
    }

    private StartActivity start(boolean permission) {
        if (permission)
            shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        else
            shadowOf(application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is set first, so the activity sees it from its very first callback.
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void galleryPhotoOpensInTheEditor() {
        Bitmap photo = MainActivityTest.photo(120, 80, Color.RED, Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content resolver returns these PNG bytes for this URI, so the editor can decode the
        // picked photo.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(application.getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        StartActivity refused = start(false);
        refused.findViewById(R.id.openGallery).performClick();
        // Without the permission, the click must start something other than a gallery pick, and
        // nothing after it.
        assertFalse(Intent.ACTION_GET_CONTENT.equals(
                shadowOf(refused).getNextStartedActivity().getAction()));
        assertNull(shadowOf(refused).getNextStartedActivity());

        StartActivity started = start(true);
        started.findViewById(R.id.openGallery).performClick();
        ShadowActivity activity = shadowOf(started);
        Intent pick = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A cancelled pick starts nothing.
        activity.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(activity.getNextStartedActivity());

        activity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent editor = activity.getNextStartedActivity();
        // A gallery photo reaches the editor as a URI string under mCurrentPhotoUri, not as a file
        // path.
        assertEquals(uri.toString(), editor.getStringExtra("mCurrentPhotoUri"));
        Bitmap shown = MainActivityTest.photoOf(MainActivityTest.open(editor));
        assertEquals(120, shown.getWidth());
        assertEquals(80, shown.getHeight());
    }

    @Test
    public void cameraPhotoOpensInTheEditor() throws Exception {
        // Registers a handler for the capture intent, so the camera button finds an activity to
        // start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(application.getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<StartActivity> controller =
                Robolectric.buildActivity(StartActivity.class).setup();
        controller.get().findViewById(R.id.openCamera).performClick();
        Intent capture = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.calviro.photofunnybaby.fileprovider", output.getAuthority());

        // Writes a 90 x 60 blue JPEG into the files directory under the URI's last segment, which
        // is where the editor must find the capture.
        File file = new File(application.getFilesDir(), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file)) {
            MainActivityTest.photo(90, 60, Color.BLUE, Color.BLUE)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Recreating before the result arrives means the activity must keep the capture file's
        // path across recreation.
        controller.recreate();
        ShadowActivity activity = shadowOf(controller.get());
        activity.receiveResult(capture, Activity.RESULT_OK, null);
        Intent editor = activity.getNextStartedActivity();
        assertEquals(file.getAbsolutePath(), editor.getStringExtra("mCurrentPhotoPath"));
        Bitmap shown = MainActivityTest.photoOf(MainActivityTest.open(editor));
        assertEquals(90, shown.getWidth());
        MainActivityTest.assertColor(Color.BLUE, shown.getPixel(45, 30));
    }

    @Test
    public void consentIsAskedOnceAndSetsNonPersonalisedAds() {
        // A first start shows the consent dialog, and the negative button sets npa to 1.
        start(true);
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1", npa());

        // Changing the application's flag does not bring the dialog back. The next start shows no
        // new dialog and restores npa to 1 from the stored answer.
        MyApplication.getInstance().setNPA(false);
        start(true);
        assertTrue(ShadowDialog.getLatestDialog() == consent);
        assertEquals("1", npa());

        // With preferences cleared, the question is asked again, and the positive button removes
        // npa.
        PreferenceManager.getDefaultSharedPreferences(application).edit().clear().commit();
        start(true);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(second == consent);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(npa());
    }

    private static String npa() {
        // Every request carries the G rating and the families flag whatever the answer; the helper
        // returns npa, or null when it is absent.
        Bundle extras = MyApplication.getInstance().getAdRequest()
                .getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("G", extras.getString("max_ad_content_rating"));
        assertTrue(extras.getBoolean("is_designed_for_families"));
        return extras.getString("npa");
    }
}
