package run.qz.qz_app;

/**
 * Resource-ID container.
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int android12splash = 0x7f07004f;
        public static int background = 0x7f070050;
        public static int launch_background = 0x7f070076;
        public static int splash = 0x7f070084;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0c0000;
    }

    public static final class style {
        private style() {
        }

        public static int LaunchTheme = 0x7f0f00a2;
        public static int NormalTheme = 0x7f0f00a3;
    }
}
