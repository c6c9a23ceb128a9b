package com.teldatec.pushnotifs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lorvotra.careers.WithStandIn;

import java.util.Map;

import org.junit.Test;

public class TeldatecPushNotifManagerTest extends WithStandIn {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void registerSavesTheTokenAndSendsItToTheGateway() throws Exception {
		TeldatecPushNotifManager manager = TeldatecPushNotifManager.getInstance();
		manager.init(context, "mobile-42");
		manager.register(context);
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
}
