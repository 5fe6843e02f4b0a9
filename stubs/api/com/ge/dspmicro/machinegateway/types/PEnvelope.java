// Stand-in for the host container's type of the same name, which the real host provides at run time.
package com.ge.dspmicro.machinegateway.types;

public class PEnvelope {

	final Object value;

	public PEnvelope(Object value) {
		this.value = value;
	}
}
