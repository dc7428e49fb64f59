package cn.lanmezo.main;

/**
 * 定义代表资源的静态常量。
 * 
 */
public final class R {
    public static final class anim {
        public static final int in_from_right=0x7f040000;
        public static final int out_to_left=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int bantouming=2131034124;
        public static final int black=2131034113;
        public static final int btnUploadTextColor=2131034115;
        public static final int diary_item=2131034120;
        public static final int diary_item_p=2131034121;
        public static final int diary_item_textcolor=2131034122;
        public static final int diary_item_textcolor_p=2131034123;
        public static final int header=2131034119;
        public static final int main_btn_colormodel_back=2131034118;
        public static final int main_nine_pressed=2131034116;
        public static final int product_list_pressed=2131034117;
        public static final int transparent=2131034112;
        public static final int white=2131034114;
    }
    public static final class drawable {
        public static final int accessoryoperater=2130837504;
        public static final int baby_item_background_selector=2130837505;
        public static final int baby_note_list_item_bg=2130837506;
        public static final int baby_pop_bg_tone=2130837507;
        public static final int baby_rlflip=2130837508;
        public static final int baby_rotate=2130837509;
        public static final int baby_rotate_left90=2130837510;
        public static final int baby_rotate_right90=2130837511;
        public static final int baby_udflip=2130837512;
        public static final int baby_undo=2130837513;
        public static final int back=2130837514;
        public static final int back_selector=2130837515;
        public static final int backhover=2130837516;
        public static final int bg_inbox_pressed=2130837517;
        public static final int box_bottom=2130837518;
        public static final int box_title=2130837519;
        public static final int cell_style_center=2130837520;
        public static final int cell_style_classes=2130837521;
        public static final int cell_style_exam=2130837522;
        public static final int cell_style_index_topbg=2130837523;
        public static final int cell_style_intosg=2130837524;
        public static final int cell_style_knowledge=2130837525;
        public static final int cell_style_log=2130837526;
        public static final int cell_style_mes=2130837527;
        public static final int cell_style_pay=2130837528;
        public static final int cell_style_pointer=2130837529;
        public static final int cell_style_product=2130837530;
        public static final int choice_photo=2130837531;
        public static final int default_img=2130837532;
        public static final int diary_edit_bg=2130837533;
        public static final int diary_item_textcolor_selector=2130837534;
        public static final int diary_itemback_selector=2130837535;
        public static final int edit_image=2130837536;
        public static final int edit_mood=2130837537;
        public static final int face_kuangxi=2130837538;
        public static final int face_paoxiao=2130837539;
        public static final int face_shangxin=2130837540;
        public static final int face_toule=2130837541;
        public static final int face_wugan=2130837542;
        public static final int gallery_1_one=2130837543;
        public static final int gallery_1_two=2130837544;
        public static final int gllery_frame_wood=2130837545;
        public static final int icon=2130837546;
        public static final int icon_lei=2130837547;
        public static final int icon_qing=2130837548;
        public static final int icon_wu=2130837549;
        public static final int icon_xue=2130837550;
        public static final int icon_yin=2130837551;
        public static final int icon_yu=2130837552;
        public static final int image_progres=2130837553;
        public static final int image_progress=2130837554;
        public static final int index=2130837555;
        public static final int item_background=2130837556;
        public static final int logo=2130837557;
        public static final int mood=2130837558;
        public static final int myprogress_style=2130837559;
        public static final int pro_style=2130837560;
        public static final int progressbar=2130837561;
        public static final int smallicon=2130837562;
        public static final int title=2130837563;
        public static final int title_btn=2130837564;
        public static final int title_btn_p=2130837565;
        public static final int title_btn_selector=2130837566;
        public static final int titlebg=2130837567;
        public static final int un_read_jb=2130837568;
        public static final int whatsnew_btn=2130837569;
        public static final int wl_seek_bg=2130837570;
        public static final int wl_seek_th=2130837571;
        public static final int wz=2130837572;
    }
    public static final class id {
        public static final int Button01=2131230761;
        public static final int Button02=2131230762;
        public static final int Button03=2131230763;
        public static final int Button04=2131230764;
        public static final int Button05=2131230765;
        public static final int affiche_text=2131230722;
        public static final int affiche_time=2131230721;
        public static final int affiche_title=2131230720;
        public static final int btn_back=2131230723;
        public static final int btn_close=2131230773;
        public static final int btn_liuyan=2131230754;
        public static final int btn_upload=2131230772;
        public static final int btn_yueche=2131230755;
        public static final int button1=2131230766;
        public static final int choice_image=2131230751;
        public static final int choice_image_div=2131230750;
        public static final int choice_image_div_root=2131230749;
        public static final int diary_text=2131230748;
        public static final int down_pb=2131230759;
        public static final int imageView1=2131230732;
        public static final int iv_photo=2131230729;
        public static final int iv_weather=2131230745;
        public static final int layout_bar=2131230780;
        public static final int layout_bottom=2131230730;
        public static final int layout_image=2131230747;
        public static final int layout_images=2131230743;
        public static final int layout_left90=2131230734;
        public static final int layout_load=2131230779;
        public static final int layout_main=2131230746;
        public static final int layout_right90=2131230731;
        public static final int layout_rlflip=2131230735;
        public static final int layout_title=2131230768;
        public static final int layout_udflip=2131230736;
        public static final int list=2131230760;
        public static final int lv_aff=2131230725;
        public static final int lv_diary=2131230753;
        public static final int lv_file=2131230771;
        public static final int mainDiv=2131230737;
        public static final int mood=2131230752;
        public static final int myImagePanel1=2131230767;
        public static final int pb_size=2131230775;
        public static final int root=2131230739;
        public static final int textView1=2131230733;
        public static final int title_btn_left=2131230769;
        public static final int title_btn_right=2131230770;
        public static final int tv_count=2131230777;
        public static final int tv_date=2131230744;
        public static final int tv_downline=2131230758;
        public static final int tv_downpart=2131230757;
        public static final int tv_downtitle=2131230756;
        public static final int tv_mes=2131230727;
        public static final int tv_name=2131230774;
        public static final int tv_pro=2131230776;
        public static final int tv_system=2131230726;
        public static final int tv_text=2131230742;
        public static final int tv_tianqi=2131230740;
        public static final int tv_time=2131230728;
        public static final int tv_title=2131230724;
        public static final int tv_xinqing=2131230741;
        public static final int txt_email=2131230738;
        public static final int webView1=2131230778;
        public static final int web_progress=2131230781;
    }
    public static final class layout {
        public static final int affiche_info=2130903040;
        public static final int affiche_list=2130903041;
        public static final int affiche_list_item=2130903042;
        public static final int baby_save_photo=2130903043;
        public static final int cellstyleindex=2130903044;
        public static final int checkemail=2130903045;
        public static final int diary_info=2130903046;
        public static final int diary_item=2130903047;
        public static final int diaryedit=2130903048;
        public static final int diarylist=2130903049;
        public static final int downloadcard=2130903050;
        public static final int loading=2130903051;
        public static final int message_list=2130903052;
        public static final int mood=2130903053;
        public static final int newindex=2130903054;
        public static final int show_bigimage=2130903055;
        public static final int title=2130903056;
        public static final int upload=2130903057;
        public static final int upload_item=2130903058;
        public static final int webview=2130903059;
    }
    public static final class string {
        public static final int app_name=2131099649;
        public static final int hello=2131099648;
        public static final int install=2131099650;
        public static final int maxMessageId=2131099652;
        public static final int notifyId=2131099653;
        public static final int pushInterval=2131099651;
    }
    public static final class style {
        public static final int FullScreenDialog=2131165184;
        public static final int PhotoTimeAnimation=2131165189;
        public static final int Transparent=2131165190;
        public static final int cuz_btn=2131165187;
        public static final int textstyle=2131165188;
        public static final int user_reg_edit=2131165186;
        public static final int user_reg_text=2131165185;
    }
}
