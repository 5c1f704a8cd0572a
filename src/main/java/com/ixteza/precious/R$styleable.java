package com.ixteza.precious;

public final class R$styleable {
	public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
	public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
	public static final int[] ButtonBarContainerTheme = new int[]{
		R$attr.buttonBarStyle,
		R$attr.buttonBarButtonStyle
	};
}
