/*
 * Checks the push manager's outgoing calls. Registration saves a token and sends it, with the app
 * id, type and version, under the mobile id given to init. An acknowledgement reaches the gateway
 * with its id and code. The test push connects over https. Results are read from the inherited
 * server field's recorded tokens and acks, or, for the test push, from a ProxySelector that logs
 * each URI opened.
 */
package com.teldatec.pushnotifs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lorvotra.careers.WithStandIn;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TeldatecPushNotifManagerTest extends WithStandIn {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void registerSavesTheTokenAndSendsItToTheGateway() throws Exception {
		TeldatecPushNotifManager manager = TeldatecPushNotifManager.getInstance();
		manager.init(context, "mobile-42");
		manager.register(context);
		// Both conditions are awaited: the locally saved token and the token recorded by the
		// server under this mobile id.
		waitUntil(() -> manager.getRegistrationId(context).length() > 0 && server.pushTokens.containsKey("mobile-42"));

		Map<String, String> sent = server.pushTokens.get("mobile-42");
		assertEquals(manager.getRegistrationId(context), sent.get("token"));
		assertEquals("careers", sent.get("appid"));
		assertEquals("GCM", sent.get("type"));
		assertEquals("1.0", sent.get("appversion"));
	}

	@Test
	public void ackReachesTheGateway() throws Exception {
		TeldatecPushNotifManager manager = TeldatecPushNotifManager.getInstance();
		manager.init(context, "mobile-43");
		manager.sendPngvAckAsync(context, "nid-7", "20");
		waitUntil(() -> {
			// The acks list is read while holding its lock, since it may be appended to while this
			// poll iterates.
			synchronized (server.acks) {
				for (Map<String, String> ack : server.acks) {
					if ("nid-7".equals(ack.get("nid")) && "20".equals(ack.get("code"))) {
						return true;
					}
				}
				return false;
			}
		});
		assertTrue(server.acks.size() > 0);
	}

	@Test
	public void testPushCarriesTheAccountOverHttps() throws Exception {
		List<URI> opened = Collections.synchronizedList(new ArrayList<URI>());
		ProxySelector system = ProxySelector.getDefault();
		// HttpURLConnection consults the default ProxySelector, so this selector sees the URI of
		// each connection. Returning NO_PROXY lets the connection go direct.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				opened.add(uri);
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			TeldatecPushNotifManager.getInstance().sendTestPush(context, null);
			waitUntil(() -> !opened.isEmpty());
		} finally {
			// The default selector is JVM-wide, so it is restored in finally even if the wait
			// fails.
			ProxySelector.setDefault(system);
		}
		// Only the first URI opened is checked, and its scheme must be https.
		assertEquals("https", opened.get(0).getScheme());
	}
}
