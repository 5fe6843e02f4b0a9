// Stand-in for the program that feeds the component: a ZeroMQ publisher on port 35696 that publishes
// each line of its standard input as a topic frame and then the line.
package com.ge.dspmicro.sample.websocketriver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.zeromq.ZMQ;

public class ZeroMQPublisherStandIn {

	public static void main(String[] args) throws IOException {
		ZMQ.Context context = ZMQ.context(1);
		ZMQ.Socket publisher = context.socket(ZMQ.XPUB);
		publisher.bind("tcp://*:35696");
		// An XPUB socket receives each subscription as a message, so the first subscriber can be awaited.
		publisher.recv();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			publisher.sendMore("data");
			publisher.send(line);
		}
		// The default linger lets term return only once the messages are out.
		publisher.close();
		context.term();
	}
}
