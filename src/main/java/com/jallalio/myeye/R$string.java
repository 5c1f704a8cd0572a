package com.jallalio.myeye;

/**
 * Declares no members, so no string IDs are reachable here.
 */
public final class R$string {
}
