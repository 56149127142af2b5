/*
 * Starts a keep-alive timer for the RelayInterface in msg.obj on NATNL_API_ID_INIT and stops it on
 * NATNL_API_ID_DEINIT; other messages only reach the base handler.
 */
package lib.relay;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class WndHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        // The cast happens before the switch, so every message's obj must be a RelayInterface or
        // null.
        RelayInterface relay = (RelayInterface) msg.obj;
        switch (msg.what) {

            case Natnl_Event.NATNL_API_ID_INIT:
                if (RelayInterface.mTM_timer != null) {
                    RelayInterface.mTM_timer.StopTimer();
                }
                Log.d("handleMessage", "KeepAliveTimer~~~");
                // The period is 3 * 60 * 1000 = 180000 ms; any previous timer was stopped just
                // above.
                RelayInterface.mTM_timer = new TimerCtrlBase(relay, 3 * 60 * 1000);
                RelayInterface.mTM_timer.StartTimer();
                break;

            case Natnl_Event.NATNL_API_ID_DEINIT:
                if (RelayInterface.mTM_timer != null) {
                    RelayInterface.mTM_timer.StopTimer();
                }
                break;
        }
        super.handleMessage(msg);
    }
}
