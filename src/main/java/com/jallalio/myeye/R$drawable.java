package com.jallalio.myeye;

/**
 * Declares no members, so no drawable IDs are reachable here.
 */
public final class R$drawable {
}
