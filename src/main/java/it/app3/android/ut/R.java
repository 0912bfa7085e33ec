package it.app3.android.ut;

public final class R {

    public static final class attr {
        public static final int typefaceName = 2130969488;

        private attr() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131755017;
        public static final int AppTheme = 2131755019;

        private style() {
        }
    }

    private R() {
    }

    public static final class string {
        public static final int app_name = 2131689507;
        public static final int ok = 2131689933;

        private string() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2131230911;

        private drawable() {
        }
    }

    public static final class styleable {
        public static final int[] TypeFaceView = {R.attr.typefaceName};
        public static final int TypeFaceView_typefaceName = 0;

        private styleable() {
        }
    }
}
