package com.syvavan.adhdo;

/** Application resource identifiers. */
public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int accent_crt   = 0x7f050019;
        public static int accent_dim   = 0x7f05001a;
        public static int fg_primary   = 0x7f05003b;
        public static int fg_dim       = 0x7f05003a;
        public static int bg_card      = 0x7f050023;
        public static int bg_dark      = 0x7f050024;
        public static int err          = 0x7f050037;
        public static int warn         = 0x7f050066;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 0x7f07005d;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0d001c;
    }

    public static final class style {
        private style() {}
        public static int Theme_Adhdo = 0x7f0e00f9;
    }
}
