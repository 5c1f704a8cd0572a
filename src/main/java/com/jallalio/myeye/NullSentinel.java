/*
 * Marks null extras: equals itself or null, and prints as "null".
 */
package com.jallalio.myeye;

final class NullSentinel
{
	@Override
	public final boolean equals(final Object object) { return object == this || object == null; }

	@Override
	public final String toString() { return "null"; }
}
