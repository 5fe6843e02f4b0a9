// Stand-in for the host container's type of the same name, which the real host provides at run time.
package com.ge.dspmicro.websocketriver.send.api;

public interface IWebsocketSend {

	void send(WebSocketRiverRequest request);
}
