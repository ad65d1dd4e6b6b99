/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which no registry serves: only the members
 * this project calls. Holders for values a call fills in.
 */
package org.alljoyn.bus;

public class Mutable {
	public static class IntegerValue {
		public int value;

		public IntegerValue() {
		}
	}

	public static class ShortValue {
		public short value;

		public ShortValue(short value) {
			this.value = value;
		}
	}
}
