package lib.relay;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/** Signing in to the relay, as relayHelp does it: the portal authorises, then the natnl library reports its init. */
@RunWith(RobolectricTestRunner.class)
public class RelayInterfaceTest {

	@Test
	public void signsInAtThePortalAndInitialisesTheTunnelLibrary() throws Exception {
		// the relay portal at the name RegistRelayFunc gives it (the stand-in LAN points it at this machine)
		Host.SetupPhone();
		BlockingQueue<String> results = new LinkedBlockingQueue<String>();
		RelayInterface relay = new RelayInterface();
		relay.SetInterface(RuntimeEnvironment.getApplication());
		RelayInterface.m_onAuthListener = new onAuthListener() {
			public void GetAuthFinished(boolean bValue) { results.add("auth " + bValue); }
			public void ListProfileFinished(List<DevListInfo> list) {}
			public void LogoutFinished(boolean bValue) {}
			public void CBInit(boolean bValue) { results.add("init " + bValue); }
			public void CBMakeCall(boolean bValue) {}
			public void CBHangUp(boolean bValue) {}
			public void CBDeInit(boolean bValue) {}
			public void CBClientSocket(String strRead) {}
		};
		RelayInterface.GetRelaySAuth("demo", "demo1234");
		assertEquals("auth true", results.poll(10, TimeUnit.SECONDS));
		RelayInterface.RelayInit(new String[][] { { "33345" }, { "33345" } }, 1);
		assertEquals("init true", results.poll(10, TimeUnit.SECONDS));
	}
}
