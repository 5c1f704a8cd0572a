package com.ixteza.precious;

public final class R$string {
	public static final int menu_settings					= 2131165219;
	public static final int dummy_button					= 2131165220;
	public static final int dummy_content					= 2131165221;
	public static final int title_activity_gui 				= 2131165222;
	public static final int action_settings 				= 2131165223;
	public static final int hello_world 					= 2131165224;
	public static final int title_activity_web 				= 2131165225;
	public static final int title_activity_mediaplayer 		= 2131165226;
	public static final int camera_error_title 	= 2131165227;
	public static final int cannot_connect_camera 	= 2131165228;
	public static final int unexpected_error     	= 2131165229;
	public static final int details_ok           	= 2131165230;
	public static final int share_app           	= 2131165231;
	public static final int notification_error_ssl_cert_invalid 	= 2131165232;
}
