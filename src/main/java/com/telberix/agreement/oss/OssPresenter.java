/*
 * Fetches an object-storage token as an RxJava Observable. A cached token from OssState is emitted
 * at once; otherwise a universal request is sent through JniPlay and the reply is taken from RxBus
 * by matching sequence number. The reply array yields a token and an expiry, which are saved into
 * the passed OssState before the token is emitted. Subscription runs on the io scheduler, so
 * sending and waiting happen off the caller's thread.
 */
package com.telberix.agreement.oss;

import android.text.TextUtils;
import android.util.Log;

import com.cylan.publicApi.JniPlay;
import com.telberix.agreement.msgpack.base.UniversalMsg;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.rxUtils.RxBus;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;

public class OssPresenter {

    private static final String TAG = OssPresenter.class.getSimpleName();

    public static Observable<String> getOssToken(OssState ossState) {
        Observable<String> ossToken = Observable.create(emitter -> {
            // The cached token is read from the OssState singleton, whereas a newly fetched token
            // is saved to the ossState argument.
            OssState state = OssState.getInstance();
            if (!TextUtils.isEmpty(state.getOssToken())) {

                emitter.onNext(state.getOssToken());
                emitter.onComplete();
                return;
            }
            UniversalMsg.Request request = new UniversalMsg.Request(14, MsgPackUtils.pack(0));

            byte[] dataBytes = MsgPackUtils.pack(request);

            // The bus subscription is made before the bytes are sent, so a fast reply is not
            // missed; firstElement takes only the first header whose seq matches this request.
            Disposable disposable = RxBus.get().toObservable(DP.MHeader.class)
                    .filter(header -> header.seq == request.seq).firstElement()
                    .subscribe(header -> {
                        byte[] eventBytes = header.source;
                        UniversalMsg.Respone response = MsgPackUtils.unpack(eventBytes, UniversalMsg.Respone.class);
                        Value value = MsgPackUtils.unpackValue(response.rsp);
                        if (value != null && value.isArrayValue()) {
                            ArrayValue arrayValue = value.asArrayValue();
                            // The reply must be an array of a token string followed by an integer
                            // expiry; a reply that is not an array ends the Observable with an
                            // error.
                            String token = arrayValue.get(0).asRawValue().getString();
                            int expireTime = arrayValue.get(1).asIntegerValue().getInt();
                            Log.e(TAG, "getOssToken: received,expireTime:" + expireTime + ",server:" + ossState.server + ",account:" + ossState.account);
                            ossState.saveOssToken(token, expireTime);
                            emitter.onNext(token);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new IllegalArgumentException("GetToken Failed"));
                        }


                    }, emitter::onError);

            // Disposing the outer Observable also disposes the bus subscription, so an abandoned
            // request stops listening for its reply.
            emitter.setDisposable(new Disposable() {
                private AtomicBoolean disposed = new AtomicBoolean(false);

                @Override
                public void dispose() {
                    disposed.set(true);
                    if (!disposable.isDisposed()) {
                        disposable.dispose();
                    }
                }

                @Override
                public boolean isDisposed() {
                    return disposed.get();
                }
            });
            Log.e(TAG, "performRegisterFaceAction: send Request:" + request.seq + ",bytes:" + Arrays.toString(dataBytes));
            JniPlay.kx_sendBytes(dataBytes);
        });

        return ossToken.subscribeOn(Schedulers.io());
    }
}
