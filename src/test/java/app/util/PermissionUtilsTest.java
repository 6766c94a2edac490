package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    @Test
    public void callsNeedBothCameraAndMicrophone() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(PermissionUtils.hasCameraPermissions(app));

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionUtils.hasCameraPermissions(app));
    }
}
