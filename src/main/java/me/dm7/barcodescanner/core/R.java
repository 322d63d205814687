package me.dm7.barcodescanner.core;

public final class R {
    public static final class color {
        public static final int viewfinder_border = 2131034136;
        public static final int viewfinder_laser = 2131034137;
        public static final int viewfinder_mask = 2131034138;
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131230721;
        public static final int viewfinder_border_width = 2131230722;
    }
}
