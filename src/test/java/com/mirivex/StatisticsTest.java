package com.mirivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.Button;

import com.mirivex.data.UpConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import host.GameHost;
import standin.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	private CollectorServer collector;
	private ServiceController<ConnService> service;

	@Before
	public void startCollector() throws Exception {
		// Each test starts with a fresh collector on Constant.PORT.
		collector = new CollectorServer(Constant.PORT);
		// The host's part: Android hands the bound service to the connection; Robolectric is told
		// which, and the service is created once the connection has its context.
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(ConnService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnService.class), service.get().onBind(null));
	}

	@After
	public void stopCollector() throws Exception {
		collector.close();
	}

	private JSONObject awaitMessage(int count) throws Exception {
		// This polls for up to 10 seconds (100 x 100 ms) and returns the count-th message,
		// counting from 1.
		for (int i = 0; i < 100 && collector.messages.size() < count; i++) {
			Thread.sleep(100);
		}
		assertTrue("collector got no message", collector.messages.size() >= count);
		return new JSONObject(collector.messages.get(count - 1));
	}

	@Test
	public void sendMsgDeliversCodedMessageThroughService() throws Exception {
		ConnAction.getInstance().initialize(RuntimeEnvironment.getApplication(), "1.5", "739209");
		// This lets the main looper deliver the binding before the service is created.
		shadowOf(Looper.getMainLooper()).idle();
		service.create();
		ConnAction.getInstance().sendMsg("u1", "t1", "{\"actId\":\"7\"}");

		JSONObject msg = awaitMessage(1);
		assertEquals("u1", msg.getJSONObject("actor").getString("userId"));
		assertEquals("3", msg.getJSONObject("event").getString("id"));
		assertEquals("{\"actId\":\"7\"}", msg.getJSONObject("event").getString("parameter"));
		assertEquals("739209", msg.getJSONObject("app").getString("channel"));
		// The code is checked only for shape: 32 lowercase hex digits.
		assertTrue(msg.getString("code").matches("[0-9a-f]{32}"));
	}

	@Test
	public void heartbeatGoesOutOnItsOwnSocketWithTheCollectorsConfig() throws Exception {
		ConnAction.getInstance().initialize(RuntimeEnvironment.getApplication(), "1.5", "739209");
		String beat = ConnAction.getInstance().getHeartbeat();
		JSONObject json = new JSONObject(beat.substring(beat.indexOf('{')));
		// The heartbeat is a decimal length followed by the JSON, and the length counts only the
		// JSON: a 120-character body gives "120{...".
		assertEquals(beat.length() - beat.indexOf('{'), Integer.parseInt(beat.substring(0, beat.indexOf('{'))));
		assertEquals("2", json.getJSONObject("event").getString("id"));

		ImpSocket socket = new ImpSocket();
		socket.createSocket();
		assertTrue(socket.needUp());
		assertTrue(!socket.overMax(3) && socket.overMax(4));
		// The heartbeat goes over this socket's own connection, not through the service.
		assertTrue(socket.sendMsg(beat).contains("\"ok\""));
		assertEquals("2", awaitMessage(1).getJSONObject("event").getString("id"));
		socket.closeSocket();

		// the collector may also send its config flat, without the android object
		socket.config = new UpConfig("{\"level\":\"0\",\"time\":\"1\"}");
		assertTrue(!socket.needUp() && socket.overMax(2));
	}

	@Test
	public void aTaskWaitsForTheCollectorAndTheServiceStopsWhenDestroyed() throws Exception {
		// at first the collector takes each connection and closes it at once
		collector.close();
		// Reuse lets this socket bind the port the collector has just left.
		ServerSocket closing = new ServerSocket();
		closing.setReuseAddress(true);
		closing.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Constant.PORT));
		Thread closer = new Thread(() -> {
			try {
				while (true) closing.accept().close();
			} catch (IOException e) {
				// closed below
			}
		});
		closer.start();
		ConnAction.getInstance().initialize(RuntimeEnvironment.getApplication(), "1.5", "739209");
		shadowOf(Looper.getMainLooper()).idle();
		service.create();
		ConnAction.getInstance().sendMsg("u1", "t1", "{\"actId\":\"kept\"}");
		// This gives the service time to send into the closing server and try again.
		Thread.sleep(3000);
		closing.close();
		closer.join();// the port is free once the accepting thread has left
		collector = new CollectorServer(Constant.PORT);
		// The kept message arrives once a real collector is back.
		assertTrue(awaitMessage(1).getJSONObject("event").getString("parameter").contains("kept"));

		service.destroy();
		// After destroy, the service's thread must not send the late message.
		Thread.sleep(1500);
		ConnAction.getInstance().sendMsg("u1", "t1", "{\"actId\":\"late\"}");
		Thread.sleep(3000);
		assertEquals("the destroyed service's thread sent on", 1, collector.messages.size());
	}

	@Test
	public void demoButtonSendsOneMessage() throws Exception {
		// as the start command launches it
		GameHost host = new GameHost();
		host.launch(MainActivity.class.getName());
		host.top.findViewById(com.google.android.gms.base.R.id.adjust_width).performClick();

		JSONObject msg = awaitMessage(1);
		assertEquals("11", msg.getJSONObject("actor").getString("userId"));
		assertTrue(msg.getJSONObject("event").getString("parameter").contains("\"gindex\":\"1\""));
	}

	@Test
	public void da2ShowsItsLayout() {
		// setup() takes the activity through create, start and resume.
		DA2 activity = Robolectric.buildActivity(DA2.class).setup().get();
		assertTrue(activity.findViewById(com.facebook.R.id.adjust_width) instanceof Button);
	}
}
