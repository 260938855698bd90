/*
 * Gives Robolectric's CameraManager a back camera with a flash, opens the torch tab and checks
 * that toggle_torch turns torch mode on camera "0" on and then off, with the button's label
 * following the state.
 */
package com.taldanix.flashalertspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class TorchFragmentTest {
    /**
     * The device's part: a back camera "0" with a flash.
     */
    public static CameraManager addBackCamera() {
        // Meant to be called before the activity is built, so the camera is already registered
        // whenever the app queries the CameraManager.
        CameraManager cameraManager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // CameraCharacteristics has no public setters, so values go in through the shadow object
        // extracted from an empty instance.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // The id "0" is the one whose torch mode the test later reads back.
        shadowOf(cameraManager).addCamera("0", characteristics);
        return cameraManager;
    }

    @Test
    public void torchTabTurnsTheTorchOnAndOff() {
        CameraManager cameraManager = addBackCamera();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.text_view_torch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.torch_title), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        TextView torch = activity.findViewById(R.id.toggle_torch);
        torch.performClick();
        // getTorchMode reports the last state the shadow recorded for camera "0" from
        // setTorchMode.
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(activity.getString(R.string.torch_on), torch.getText().toString());
        torch.performClick();
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }
}
