package com.ixteza.precious;

public final class R$attr {
	public static final int buttonBarButtonStyle = 2130772001;
	public static final int buttonBarStyle = 2130772000;
}
