package com.ixteza.precious;

public final class R$layout {
	public static final int activity_web = 2130903040;
	public static final int mediaplayer_2 = 2130903045;
}
