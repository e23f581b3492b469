package vn.zalnerel.smartkitchenmanager;

/** @noinspection ALL*/
public final class R {

    private R() {  }

    public static final class color {
        public static int black = 0x7f050021;
        public static int cid_blue = 0x7f050030;
        public static int cid_blue1 = 0x7f050031;
        public static int cid_color = 0x7f050032;
        public static int cid_darkblue = 0x7f050033;
        public static int cid_green = 0x7f050034;
        public static int dashboard_color = 0x7f050035;
        public static int gray = 0x7f050064;
        public static int gray_color = 0x7f050065;
        public static int gray_color1 = 0x7f050066;
        public static int gray_color2 = 0x7f050067;
        public static int green = 0x7f050068;
        public static int navy = 0x7f0502f9;
        public static int orange = 0x7f0502fc;
        public static int pink = 0x7f0502fd;
        public static int purple = 0x7f050306;
        public static int purple_200 = 0x7f050307;
        public static int purple_500 = 0x7f050308;
        public static int purple_700 = 0x7f050309;
        public static int teal_200 = 0x7f050316;
        public static int teal_700 = 0x7f050317;
        public static int textfield_color = 0x7f050318;
        public static int violet = 0x7f05031d;
        public static int white = 0x7f05031e;

        private color() {  }
    }

    public static final class drawable {
        public static int background3 = 0x7f07007a;
        public static int background4 = 0x7f07007b;
        public static int ic_launcher_background = 0x7f070093;
        public static int ic_launcher_foreground = 0x7f070094;

        private drawable() {  }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {  }
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;

        private string() {  }
    }

    public static final class style {
        public static int Theme_MyApp = 0x7f100277;
        public static int Theme_Smartkitchenmanager = 0x7f100278;

        private style() {  }
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;

        private xml() {  }
    }
}
