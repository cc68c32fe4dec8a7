/*
 * Delivers messages on the given looper to a listener that is held only weakly. Once the listener
 * is collected, incoming messages are silently dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class CallbackHandler extends Handler {

	public interface MessageCallback {
		void onMessage(Message msg);
	}

	WeakReference<MessageCallback> listener;

	public CallbackHandler(Looper looper, MessageCallback listener) {
		super(looper);
		this.listener = new WeakReference<CallbackHandler.MessageCallback>(listener);
	}

	@Override
	public void handleMessage(Message msg) {
		MessageCallback dst = listener.get();
		if(dst != null && msg != null)
			dst.onMessage(msg);
	}
}
