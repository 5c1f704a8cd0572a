package com.jallalio.myeye;

/**
 * Declares no members, so no view IDs are reachable here.
 */
public final class R$id {
}
