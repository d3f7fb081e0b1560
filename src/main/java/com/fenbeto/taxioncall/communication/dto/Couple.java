/*
 * Holds two values of independent types in public fields, with no checks; serializable with a
 * fixed serial version.
 */
package com.fenbeto.taxioncall.communication.dto;

import java.io.Serializable;

public class Couple<V1, V2> implements Serializable {
	private static final long serialVersionUID = -5291633391299986823L;

	public Couple() {

	}

	public Couple(V1 value1, V2 value2) {
		this.value1 = value1;
		this.value2 = value2;
	}

	public V1 value1;
	public V2 value2;
}
