package com.miteza.barcodeagent;

public final class R {
    public static final class anim {
    }
    public static final class attr {
    }
    public static final class bool {
    }
    public static final class color {
    }
    public static final class dimen {
    }
    public static final class drawable {
    }
    public static final class id {
        public static final int checkbox=2131427409;
        public static final int end=2131427345;
        public static final int none=2131427362;
        public static final int scrollView=2131427468;
        public static final int title=2131427378;
    }
    public static final class integer {
    }
    public static final class layout {
    }
    public static final class string {
        public static final int app_name=2131099781;
    }
    public static final class style {
    }
    public static final class styleable {
    }
}
