package com.jallalio.myeye;

public final class R$styleable {
    static {
        // These arrays are locals of the static block, so nothing outside it can read them.
        // Loading the class has no other effect.
        int[] firstAttrs = {2130771968, 2130771969, 2130771970};
        int[] secondAttrs = {2130772000, 2130772001};
        int[] thirdAttrs = {2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978,
                2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984};
        int[] fourthAttrs = {2130771985, 2130771986, 2130771987, 2130771988};
        int[] fifthAttrs = {2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996,
                2130771997, 2130771998, 2130771999};
        int[] sixthAttrs = {2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013};
        int[] seventhAttrs = {2130772002, 2130772003, 2130772004, 2130772005};
        int[] eighthAttrs = {2130772006, 2130772007};
    }
}
