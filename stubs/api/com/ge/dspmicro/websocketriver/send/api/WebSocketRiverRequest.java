// Stand-in for the host container's type of the same name, which the real host provides at run time.
package com.ge.dspmicro.websocketriver.send.api;

import java.io.InputStream;

public class WebSocketRiverRequest {

	private InputStream data;

	public void setData(InputStream data) {
		this.data = data;
	}

	public InputStream getData() {
		return data;
	}
}
