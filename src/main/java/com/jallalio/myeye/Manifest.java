/*
 * Declares only an empty nested permission class with no members.
 */
package com.jallalio.myeye;

public final class Manifest
{
	public static final class permission
	{
	}
}
