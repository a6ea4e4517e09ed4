// Shared part of the push-service stand-ins (com.google.firebase.messaging.FirebaseMessagingService,
// com.huawei.hms.push.HmsMessageService). Nothing is registered remotely: a push is an intent with the
// SDK's messaging-event action sent to the service (its string extras are the data), and a token change
// is an intent with the SDK's new-token action and extra "token". As with the real services, the
// callbacks run on a worker thread.
package stubpush;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class IntentPushService extends Service {

    public static final String EXTRA_TOKEN = "token";

    private final String messagingAction;
    private final String tokenAction;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    protected IntentPushService(String messagingAction, String tokenAction) {
        this.messagingAction = messagingAction;
        this.tokenAction = tokenAction;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handle(intent);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    private void handle(Intent intent) {
        if (intent == null) {
            return;
        }
        if (messagingAction.equals(intent.getAction())) {
            onPush(intent.getExtras());
        } else if (tokenAction.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        }
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    /** A push arrived; data holds its extras. */
    protected abstract void onPush(Bundle data);

    public void onNewToken(String token) {
    }
}
