/*
 * Asks the package manager for the launcher intent the manifest declares and checks that it names
 * StartActivity. It then starts that activity with the intent and checks the application
 * singleton, the Flurry session and the start screen's three buttons.
 */
package com.calviro.photofunnybaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts as Android starts it, from the manifest's launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startsFromTheLauncherIntent() {
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        // A null result here means no activity in the package is declared for launching.
        Intent launcher = application.getPackageManager()
                .getLaunchIntentForPackage(application.getPackageName());
        assertNotNull(launcher);
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        // Starting the activity must leave getInstance returning the very application object that
        // Robolectric created, with a Flurry session already active.
        assertSame(application, MyApplication.getInstance());
        assertTrue(FlurryAgent.isSessionActive());
        for (int id : new int[]{R.id.openCamera, R.id.openGallery, R.id.privacyPolicyLink})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }
}
