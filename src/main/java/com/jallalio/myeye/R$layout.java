package com.jallalio.myeye;

/**
 * Declares no members, so no layout IDs are reachable here.
 */
public final class R$layout {
}
