/*
 * Callbacks for relay results; RelayInterface invokes the ones it uses from background worker
 * threads.
 */
package lib.relay;

import java.util.List;

public interface onAuthListener {
    void GetAuthFinished(boolean bValue);

    void ListProfileFinished(List<DevListInfo> list);

    void LogoutFinished(boolean bValue);

    void CBInit(boolean bValue);

    void CBMakeCall(boolean bValue);

    void CBHangUp(boolean bValue);

    void CBDeInit(boolean bValue);

    void CBClientSocket(String strRead);

}
