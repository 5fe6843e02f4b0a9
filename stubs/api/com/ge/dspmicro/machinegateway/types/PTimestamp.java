// Stand-in for the host container's type of the same name, which the real host provides at run time.
package com.ge.dspmicro.machinegateway.types;

public class PTimestamp {

	final long timeMillis;

	public PTimestamp(long timeMillis) {
		this.timeMillis = timeMillis;
	}
}
