package com.jallalio.myeye;

/**
 * Declares no members, so no integer IDs are reachable here.
 */
public final class R$integer {
}
