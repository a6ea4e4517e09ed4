package com.prinono.netcam.bind;

import android.content.Context;

import com.prinono.netcam.activity.device.addDevice.bean.DevType;
import com.telberix.agreement.manage.CallbackManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The steps of one attempt to add a camera, in order; the first one left is the current one.
 * A step that is done is removed, which stops it and cuts it off from the server's replies and
 * the UDP link.
 */
public class BinderContext extends AContext {
    private final CopyOnWriteArrayList<ABindState> states = new CopyOnWriteArrayList<>();

    public BinderContext(Context context, DevType devType) {
        super(context, devType);
    }

    public void addState(ABindState state) {
        state.setAContext(this);
        states.add(state);
    }

    /** null once every step is removed. */
    @Override
    public ABindState getCurrentState() {
        ABindState[] snapshot = states.toArray(new ABindState[0]);
        return snapshot.length == 0 ? null : snapshot[0];
    }

    public boolean hasState(ABindState state) {
        return states.contains(state);
    }

    public void removeState(ABindState state) {
        if (state == null) return;
        detach(state);
        states.remove(state);
    }

    @Override
    public void stop() {
        for (ABindState state : states) {
            detach(state);
        }
    }

    private void detach(ABindState state) {
        state.stopAction();
        CallbackManager.getInstance().delObserver(state);
        getClientUdp().removeIUdpListener(state);
    }
}
