package com.prinono.netcam.activity.device.addDevice.ap;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the pages shown inside BindDeviceActivity. mContext is the host activity from onAttach
 * on.
 */
public class BaseAddDeviceFragment extends Fragment {
    protected String TAG = getClass().getSimpleName();
    protected Activity mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }
}
