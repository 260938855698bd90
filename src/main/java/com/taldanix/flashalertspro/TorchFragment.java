/*
 * When its view is created, picks a back-facing camera with a flash from CameraManager. It then
 * wires a toggle button so that checking it turns that camera's torch on and unchecking turns it
 * off. Failures while querying cameras or switching the torch are printed and otherwise ignored.
 */
package com.taldanix.flashalertspro;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

/**
 * The torch screen: one button that turns the back camera's torch on and off.
 */
public class TorchFragment extends Fragment {
    CameraManager mCameraManager;
    String mCameraId;
    ToggleButton mToggleTorch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_torch, container, false);
        mCameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            // The last back-facing camera that reports a flash, as the services choose it.
            for (String id : mCameraManager.getCameraIdList()) {
                // Later matches overwrite earlier ones; if no camera matches, mCameraId stays
                // null.
                CameraCharacteristics ch = mCameraManager.getCameraCharacteristics(id);
                // Boolean.TRUE.equals treats a missing FLASH_INFO_AVAILABLE value as no flash.
                if (ch.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
                        && Boolean.TRUE.equals(ch.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    mCameraId = id;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mToggleTorch = view.findViewById(R.id.toggle_torch);
        mToggleTorch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // The button's checked state is the only torch state kept here; the torch's
                    // actual mode is never read back.
                    mCameraManager.setTorchMode(mCameraId, isChecked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }
}
