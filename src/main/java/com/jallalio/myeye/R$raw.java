package com.jallalio.myeye;

/**
 * Declares no members, so no raw IDs are reachable here.
 */
public final class R$raw {
}
