/*
 * Checks WebsocketRiverSample end to end: a ZeroMQ XPUB socket on port 35696 feeds it JSON on
 * topic "data", and a lambda in place of the river send service queues the first line of each
 * payload it sends. Each test gets a fresh socket and component. The component is deactivated
 * before the socket and context close. Tests block on the queue, and the 20 second rule turns a
 * missing payload into a failure.
 */
package com.ge.dspmicro.sample.websocketriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.osgi.service.component.ComponentContext;
import org.zeromq.ZMQ;

public class WebsocketRiverSampleTest {

	private static final String GOOD = "{\"name\":\"temp\",\"datapoints\":[[1,1.5,3]]}";

	@Rule
	public Timeout timeout = Timeout.seconds(20);

	private final BlockingQueue<String> payloads = new LinkedBlockingQueue<>();
	private final ComponentContext ctx = HostContainerStandIn.componentContext("test");
	private ZMQ.Context context;
	private ZMQ.Socket publisher;
	private WebsocketRiverSample sample = new WebsocketRiverSample();

	@Before
	public void start() {
		context = ZMQ.context(1);
		publisher = context.socket(ZMQ.XPUB);
		// With zero linger, close and term in stop return at once instead of waiting on messages
		// no one received.
		publisher.setLinger(0);
		publisher.bind("tcp://*:35696");
		sample.setWsRiverSend(request -> payloads.add(new Scanner(request.getData(), "UTF-8").nextLine()));
		sample.activate(ctx);
		// XPUB hands each subscription over as a message, so blocking here until one arrives keeps
		// the first publish from being dropped before anyone subscribes.
		publisher.recv();
	}

	@After
	public void stop() {
		// The deactivate test has already deactivated the sample and nulled it.
		if (sample != null) {
			sample.deactivate(ctx);
		}
		publisher.close();
		context.term();
	}

	private void publish(String json) {
		publisher.sendMore("data");
		publisher.send(json);
	}

	@Test
	public void forwardsEachGoodDatapointWithItsMappedQuality() throws Exception {
		// Points are [timestamp, value, quality code]: the point with "x" yields nothing, codes 0
		// to 3 follow the enum order, and 7 gives NOT_SUPPORTED. For example, [4,6,2] must arrive
		// as timestamp 4, value 6.0 (4 * 1.5) and UNCERTAIN.
		publish("{\"name\":\"temp\",\"datapoints\":[[1,1.5,0],[2,3,1],[3,\"x\",3],[4,6,2],[5,7.5,3],[6,9,7]]}");
		String[] qualities = {"NOT_SUPPORTED", "BAD", "UNCERTAIN", "GOOD", "NOT_SUPPORTED"};
		long[] timestamps = {1, 2, 4, 5, 6};
		for (int i = 0; i < qualities.length; i++) {
			JSONArray array = (JSONArray) new JSONParser().parse(payloads.take());
			assertEquals(1, array.size());
			JSONObject value = (JSONObject) array.get(0);
			assertEquals("temp", value.get("name"));
			assertEquals(timestamps[i], value.get("timestamp"));
			assertEquals(timestamps[i] * 1.5, value.get("value"));
			assertEquals(qualities[i], value.get("quality"));
		}
	}

	@Test
	public void messageThatIsNotJsonIsSkipped() throws Exception {
		publish("not json");
		// take() succeeding on this message shows the bad one did not stop the receiving.
		publish(GOOD);
		payloads.take();
	}

	@Test
	public void deactivateStopsForwarding() throws Exception {
		// This second instance is started and stopped first, so forwarding by the main sample
		// shows one instance's deactivate leaves another running.
		WebsocketRiverSample early = new WebsocketRiverSample();
		early.activate(ctx);
		early.deactivate(ctx);
		publish("{\"name\":\"temp\",\"datapoints\":[[1,1.5,3],[2,2.5,3],[3,3.5,3],[4,4.5,3]]}");
		payloads.take();
		long start = System.nanoTime();
		sample.deactivate(ctx);
		// Deactivation must return within one second even with payloads possibly still pending.
		assertTrue(System.nanoTime() - start < 1000000000L);
		sample = null;
		// This drops the remaining payloads of the four sent, so the poll below sees only what
		// arrives after deactivation.
		payloads.clear();
		publish(GOOD);
		assertNull(payloads.poll(2, TimeUnit.SECONDS));
	}
}
