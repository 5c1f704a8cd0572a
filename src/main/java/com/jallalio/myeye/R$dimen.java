package com.jallalio.myeye;

/**
 * Declares no members, so no dimension IDs are reachable here.
 */
public final class R$dimen {
}
