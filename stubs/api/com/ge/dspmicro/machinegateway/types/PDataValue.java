// Stand-in for the host container's type of the same name, which the real host provides at run time.
package com.ge.dspmicro.machinegateway.types;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.simple.JSONObject;

public class PDataValue {

	private final String name;
	private final UUID id;
	private final PEnvelope envelope;
	private final PQuality.QualityEnum quality;
	private PTimestamp timestamp;

	public PDataValue(String name, UUID id, PEnvelope envelope, PQuality.QualityEnum quality) {
		this.name = name;
		this.id = id;
		this.envelope = envelope;
		this.quality = quality;
	}

	public void setTimestamp(PTimestamp timestamp) {
		this.timestamp = timestamp;
	}

	@SuppressWarnings("unchecked")
	public byte[] toBytes() {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("id", id.toString());
		json.put("value", envelope.value);
		json.put("quality", quality.name());
		json.put("timestamp", timestamp.timeMillis);
		return json.toJSONString().getBytes(StandardCharsets.UTF_8);
	}
}
