// Stand-in for the host container's type of the same name, which the real host provides at run time.
package com.ge.dspmicro.machinegateway.types;

public class PQuality {

	public enum QualityEnum { NOT_SUPPORTED, BAD, UNCERTAIN, GOOD }

	private final QualityEnum qualityEnum;

	public PQuality(QualityEnum qualityEnum) {
		this.qualityEnum = qualityEnum;
	}

	public QualityEnum getQualityEnum() {
		return qualityEnum;
	}
}
