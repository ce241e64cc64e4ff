package ir.melderel.billingclient;

public final class R {

    private R() {
    }

    public static final class color {

        public static final int logo_type_color = 0x7f0600f7;

        private color() {
        }
    }

    public static final class dimen {

        public static final int bottom_dialog_horizontal_margin = 0x7f070052;

        private dimen() {
        }
    }

    public static final class drawable {

        public static final int button_bg = 0x7f080097;

        public static final int ic_logo_gradient = 0x7f0800e2;

        public static final int payment_logo_type = 0x7f08014d;

        private drawable() {
        }
    }

    public static final class font {

        public static final int iransans = 0x7f090002;

        private font() {
        }
    }

    public static final class id {

        public static final int btnInstall = 0x7f0a006e;

        public static final int header_divider = 0x7f0a0110;

        public static final int layout = 0x7f0a0130;

        public static final int logo = 0x7f0a0140;

        public static final int logo_type = 0x7f0a0141;

        public static final int text = 0x7f0a0251;

        private id() {
        }
    }

    public static final class layout {

        public static final int activity = 0x7f0d001c;

        public static final int dialog = 0x7f0d0039;

        private layout() {
        }
    }

    public static final class string {

        public static final int dialog_botton_text = 0x7f13004c;

        public static final int dialog_text = 0x7f13004d;

        public static final int error_browser_not_found = 0x7f130050;

        private string() {
        }
    }

    public static final class style {

        public static final int Theme_Transparent = 0x7f140277;

        private style() {
        }
    }
}
