package com.example.ocitotwitterlib;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200a9;
    }
    public static final class id {
        public static final int twitter_confirm_button=0x7f0d013a;
        public static final int twitter_message=0x7f0d0139;
    }
    public static final class layout {
        public static final int twitter_dialog=0x7f03004c;
    }
    public static final class string {
        public static final int app_name=0x7f070025;
        public static final int error=0x7f070028;
        public static final int success=0x7f070029;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060006;
        /**  Application theme. 
         */
        public static final int AppTheme=0x7f060005;
    }
}
