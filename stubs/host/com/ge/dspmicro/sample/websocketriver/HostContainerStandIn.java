// Stand-in for the host container's OSGi runtime, doing its part for WebsocketRiverSample and no more:
// binds the WebSocket River stand-in, activates the component, and deactivates it once standard input ends.
package com.ge.dspmicro.sample.websocketriver;

import java.lang.reflect.Proxy;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.ComponentContext;

public class HostContainerStandIn {

	public static void main(String[] args) throws Exception {
		ComponentContext ctx = componentContext("com.ge.dspmicro.sample.websocketriver-sample");
		WebsocketRiverSample sample = new WebsocketRiverSample();
		WebsocketRiverStandIn river = new WebsocketRiverStandIn();
		sample.setWsRiverSend(river);
		sample.activate(ctx);
		while (System.in.read() != -1) {
		}
		sample.deactivate(ctx);
		sample.unsetWsRiverSend(river);
	}

	// One proxy answers as the component context, its bundle context and its bundle.
	static ComponentContext componentContext(String symbolicName) {
		return (ComponentContext) Proxy.newProxyInstance(HostContainerStandIn.class.getClassLoader(),
				new Class<?>[] {ComponentContext.class, BundleContext.class, Bundle.class},
				(proxy, method, args) -> method.getName().equals("getSymbolicName") ? symbolicName : proxy);
	}
}
