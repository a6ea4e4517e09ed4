package com.prinono.netcam.activity.device.addDevice.ap;

import android.os.Handler;
import android.os.Looper;

import com.prinono.netcam.bind.ABindState;
import com.prinono.netcam.bind.AContext;
import com.prinono.netcam.bind.BinderContext;
import com.prinono.netcam.bind.BindingState;
import com.prinono.netcam.engine.MyService;
import com.telberix.agreement.msgpack.bean.MsgClientPost;
import com.ys.module.log.LogUtils;

/**
 * Moves the steps of a BinderContext on, on the main thread whatever thread a step reports from:
 * a step that is done is removed and the next one started with what it handed on; when the last
 * one is done, or one fails, the result goes to the screen (and to the cache as "key_binding",
 * for a screen that was paused).
 */
public class BinderHandler extends Handler implements AContext.ActionListener {
    private static final String TAG = "BinderHandler";

    /** The screen that shows the steps. */
    public interface BindListener {
        void onBindStart(ABindState state);

        /** result as BindResultFragment.setState takes it: 2 bound, 3 cid unknown, 4 timeout, 8 bound by another account. */
        void onBindResult(int result, String cid);
    }

    private final BinderContext binderContext;
    private final BindListener listener;

    public BinderHandler(BinderContext binderContext, BindListener listener) {
        super(Looper.getMainLooper());
        this.binderContext = binderContext;
        this.listener = listener;
        binderContext.setActionListener(this);
    }

    public BinderContext getBinderContext() {
        return binderContext;
    }

    /** Starts the current step with args. */
    public void start(final Object... args) {
        post(() -> startState(binderContext.getCurrentState(), args));
    }

    @Override
    public void onActionStart(final ABindState state) {
        post(() -> {
            if (binderContext.hasState(state) && listener != null) listener.onBindStart(state);
        });
    }

    /** state is done; args go to the next step, or are the result when it was the last. */
    @Override
    public void onDoAction(final ABindState state, final Object... args) {
        post(() -> next(state, args));
    }

    @Override
    public void onActionFailed(final ABindState state, final int code) {
        post(() -> {
            if (!binderContext.hasState(state)) return;
            LogUtils.e(TAG + " " + state + " failed: " + code);
            binderContext.stop();
            showResult(toResult(code));
        });
    }

    private void next(ABindState state, Object[] args) {
        // a step reporting twice, or after the attempt ended, changes nothing
        if (state == null || state != binderContext.getCurrentState()) {
            LogUtils.d(TAG + " " + state + " is not the current step");
            return;
        }
        binderContext.removeState(state);
        ABindState nextState = binderContext.getCurrentState();
        if (nextState != null) {
            startState(nextState, args);
            return;
        }
        int result = args != null && args.length > 0 && args[0] instanceof Integer
                ? (Integer) args[0] : BindingState.MSG_DEVICE_BIND_SUCCESSFULLY;
        showResult(toResult(result));
    }

    private void startState(ABindState state, Object[] args) {
        if (state == null) return;
        LogUtils.i(TAG + " start " + state);
        // the step hears the server's replies while it runs
        MyService.addObserver(state);
        state.startAction(args == null ? new Object[0] : args);
    }

    private void showResult(int result) {
        binderContext.putCache("key_binding", result);
        Object submit = binderContext.getCache("key_submit_object");
        String cid = submit instanceof MsgClientPost.ArrayObject ? ((MsgClientPost.ArrayObject) submit).cid : null;
        LogUtils.i(TAG + " result " + result + " cid=" + cid);
        if (listener != null) listener.onBindResult(result, cid);
    }

    /** Server codes for an unknown cid (9, 200) read as 3, as on the other bind screens. */
    private static int toResult(int code) {
        return code == 9 || code == 200 ? BindingState.MSG_DEVICE_BINDING_CID_NOT_EXIST : code;
    }
}
