package com.ixteza.precious;

public final class R$id {
	public static final int toplayout = 2131427376;
	public static final int midlayout = 2131427375;
	public static final int webviewlayout = 2131427365;
	public static final int SurfaceViewLayout = 2131427374;
	public static final int buttonlayout = 2131427366;
}
