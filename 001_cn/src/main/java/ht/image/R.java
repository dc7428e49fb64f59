package ht.image;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int a70=0x7f020000;
        public static final int a78=0x7f020001;
        public static final int accessoryoperater=0x7f020002;
        public static final int flower=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int joke00=0x7f020005;
        public static final int joke19=0x7f020006;
        public static final int picturemerge_res_1=0x7f020007;
        public static final int t1=0x7f020008;
        public static final int t2=0x7f020009;
        public static final int t3=0x7f02000a;
        public static final int t4=0x7f02000b;
        public static final int tes3=0x7f02000c;
        public static final int test2=0x7f02000d;
        public static final int test3=0x7f02000e;
        public static final int testbg=0x7f02000f;
        public static final int tset4=0x7f020010;
    }
    public static final class id {
        public static final int button1=0x7f050001;
        public static final int button2=0x7f050002;
        public static final int button3=0x7f050003;
        public static final int button4=0x7f050004;
        public static final int button5=0x7f050006;
        public static final int button6=0x7f050007;
        public static final int linearLayout1=0x7f050000;
        public static final int myImagePanel1=0x7f050005;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int tuya=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
