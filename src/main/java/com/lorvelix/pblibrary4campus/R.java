package com.lorvelix.pblibrary4campus;

public final class R {
    public static final class style {
        public static final int AppTheme = 2131230884;
        public static final int AppBaseTheme = 2131230732;
    }

    public static final class string {
        public static final int app_name = 2131099687;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130838538;
    }
}
