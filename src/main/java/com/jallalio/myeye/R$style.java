package com.jallalio.myeye;

/**
 * Declares no members, so no style IDs are reachable here.
 */
public final class R$style {
}
