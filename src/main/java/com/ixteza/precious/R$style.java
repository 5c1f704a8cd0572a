package com.ixteza.precious;

public final class R$style {
	public static final int AppBaseTheme = 2131099653;
	public static final int AppTheme = 2131099654;
	public static final int FullscreenTheme = 2131099655;
	public static final int ButtonBar 		= 2131099656;
	public static final int ButtonBarButton = 2131099657;
	public static final int Theme_Transparent = 2131099658;
	public static final int Theme_Transparent_Web = 2131099659;
	public static final int AlertDialogCustom = 2131099660;
	public static final int MyActionBarTheme = 2131099661;
}
