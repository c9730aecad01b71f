package com.obdera.pay;


public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=2131165189;
        public static final int activity_vertical_margin=2131165190;
    }
    public static final class drawable {
        public static final int ic_launcher=2130837685;
        public static final int info=2130837715;
    }
    public static final class raw {
        public static final int alipay_plugin=2131034112;
        public static final int uppay_plugin=2131034115;
    }
    public static final class string {
        public static final int Cancel=2131296299;
        public static final int Ensure=2131296300;
        public static final int app_name=2131296298;
        public static final int confirm_install=2131296302;
        public static final int confirm_install_hint=2131296301;
        public static final int remote_call_failed=2131296303;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
    }
}
