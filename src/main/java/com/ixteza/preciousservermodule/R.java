package com.ixteza.preciousservermodule;

public final class R {
    public static final class anim {
        public static final int fadein = 0x7f040000;
        public static final int fadeout = 0x7f040001;
    }
    public static final class attr {
        public static final int buttonBarButtonStyle = 0x7f010021;
        public static final int buttonBarStyle = 0x7f010020;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f02002c;
    }
    public static final class id {
        public static final int SurfaceViewLayout = 0x7f0b002e;
        public static final int buttonlayout = 0x7f0b0026;
        public static final int midlayout = 0x7f0b002f;
        public static final int toplayout = 0x7f0b0030;
        public static final int webviewlayout = 0x7f0b0025;
    }
    public static final class layout {
        public static final int activity_web = 0x7f030000;
        public static final int main = 0x7f030004;
        public static final int mediaplayer_2 = 0x7f030005;
    }
    public static final class string {
        public static final int action_settings = 0x7f070027;
        public static final int app_name = 0x7f070031;
        public static final int camera_error_title = 0x7f07002b;
        public static final int cannot_connect_camera = 0x7f07002c;
        public static final int details_ok = 0x7f07002e;
        public static final int dummy_button = 0x7f070024;
        public static final int dummy_content = 0x7f070025;
        public static final int hello_world = 0x7f070028;
        public static final int menu_settings = 0x7f070023;
        public static final int notification_error_ssl_cert_invalid = 0x7f070030;
        public static final int share_app = 0x7f07002f;
        public static final int title_activity_gui = 0x7f070026;
        public static final int title_activity_mediaplayer = 0x7f07002a;
        public static final int title_activity_web = 0x7f070029;
        public static final int unexpected_error = 0x7f07002d;
    }
    public static final class style {
        public static final int AlertDialogCustom = 0x7f06000c;
        public static final int AppBaseTheme = 0x7f060005;
        public static final int AppTheme = 0x7f060006;
        public static final int ButtonBar = 0x7f060008;
        public static final int ButtonBarButton = 0x7f060009;
        public static final int FullscreenTheme = 0x7f060007;
        public static final int MyActionBarTheme = 0x7f06000d;
        public static final int Theme_Transparent = 0x7f06000a;
        public static final int Theme_Transparent_Web = 0x7f06000b;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = { 0x7f010020, 0x7f010021 };
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
    }
}
