package com.ixteza.precious;

public final class R$anim {
	public static final int fadein = 2130968576;
	public static final int fadeout = 2130968577;
}
