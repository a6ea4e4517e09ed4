package com.prinono.netcam.bind;

import com.prinono.netcam.engine.ClientUDP;
import com.telberix.agreement.listener.RequestCallback;

/**
 * One step of adding a camera. Its AContext holds what the steps share; the context's action
 * listener hears when a step starts, is done (and with what the next step gets) or failed.
 * While a step is current it hears the server's replies (handleMsg) and may listen to the
 * cameras over UDP (onPong); both do nothing unless the step overrides them.
 */
public abstract class ABindState implements RequestCallback, ClientUDP.IUdpListener {
    private AContext aContext;

    public AContext getAContext() {
        return aContext;
    }

    public void setAContext(AContext aContext) {
        this.aContext = aContext;
    }

    /** Runs the step; args are what the step before handed on. */
    public abstract void startAction(Object... args);

    /** Stops the step's timers; it may be called more than once. */
    public abstract void stopAction();

    @Override
    public void handleMsg(int what, Object object) {
    }

    @Override
    public void onPong(ClientUDP.JFGCFG_HEADER head, byte[] data) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
