package com.jallalio.myeye;

/**
 * Declares no members, so no color IDs are reachable here.
 */
public final class R$color {
}
