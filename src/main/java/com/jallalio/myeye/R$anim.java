package com.jallalio.myeye;

/**
 * Declares no members, so no animation IDs are reachable here.
 */
public final class R$anim {
}
