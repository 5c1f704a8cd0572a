package com.jallalio.myeye;

/**
 * Declares no members, so no attribute IDs are reachable here.
 */
public final class R$attr {
}
