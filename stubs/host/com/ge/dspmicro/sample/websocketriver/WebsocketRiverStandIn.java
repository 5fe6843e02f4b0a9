// Stand-in for the host's WebSocket River send service: where the real river sends each payload on to
// the cloud, this one writes it as one line on standard output.
package com.ge.dspmicro.sample.websocketriver;

import com.ge.dspmicro.websocketriver.send.api.IWebsocketSend;
import com.ge.dspmicro.websocketriver.send.api.WebSocketRiverRequest;

import java.util.Scanner;

public class WebsocketRiverStandIn implements IWebsocketSend {

	@Override
	public void send(WebSocketRiverRequest request) {
		System.out.println(new Scanner(request.getData(), "UTF-8").useDelimiter("\\A").next());
	}
}
