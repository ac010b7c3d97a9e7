package com.bellador.mphoto;

public final class R {

    public static final class mipmap {
        public static final int ic_title_back_arrow = 0x7f030000;

    }

    public static final class style {
        public static final int BottomViewTheme_Defalut_Dialog = 0x7f0a00cf;

        public static final int DialogBottomToTopAnim = 0x7f0a00d2;

    }

    public static final class string {
        public static final int app_name = 0x7f08002f;

        public static final int confirm = 0x7f080016;
        public static final int next_step = 0x7f080055;


        public static final int ok = 0x7f080017;
        public static final int select = 0x7f080018;
        public static final int select_photo = 0x7f08006a;


        public static final int take_photo = 0x7f080019;
        public static final int take_photo_data = 0x7f08006c;
        public static final int cancel = 0x7f080015;
    }

    public static final class drawable {
        public static final int bg_dialog_white = 0x7f020068;

        public static final int bg_green_nor = 0x7f02006e;
        public static final int bg_green_press = 0x7f02006f;

        public static final int bg_selector_green = 0x7f020078;
    }

    public static final class layout {
        public static final int act_select_album = 0x7f04001b;
        public static final int act_zoom_photo_cut = 0x7f04001c;

        public static final int view_title = 0x7f04005b;

        public static final int dialog_image_load = 0x7f040036;
    }

    public static final class anim {
        public static final int bottom_dialog_enter = 0x7f050016;
        public static final int bottom_dialog_exit = 0x7f050017;

    }

    public static final class id {

        public static final int imageview = 0x7f0e008d;

        public static final int btn_ok = 0x7f0e0090;
        public static final int btn_return = 0x7f0e008f;


        public static final int iv_photo = 0x7f0e008e;


        public static final int title_iv_back = 0x7f0e0146;
        public static final int title_iv_btn_1 = 0x7f0e0149;
        public static final int title_iv_btn_2 = 0x7f0e014a;
        public static final int title_tv_btn_3 = 0x7f0e014b;
        public static final int title_tv_text = 0x7f0e0147;

        public static final int not_show = 0x7f0e0035;
        public static final int show_always = 0x7f0e0036;

        public static final int show_on_touch = 0x7f0e0037;
        public static final int ratio_16_9 = 0x7f0e002d;
        public static final int ratio_1_1 = 0x7f0e002e;
        public static final int ratio_3_4 = 0x7f0e002f;
        public static final int ratio_4_3 = 0x7f0e0030;
        public static final int ratio_9_16 = 0x7f0e0031;
        public static final int ratio_custom = 0x7f0e0032;
        public static final int ratio_fit_image = 0x7f0e0033;
        public static final int ratio_free = 0x7f0e0034;

        public static final int item_title_1 = 0x7f0e00f2;
        public static final int item_title_2 = 0x7f0e00f4;
        public static final int item_title_data = 0x7f0e00ef;
        public static final int rl_cancel = 0x7f0e00f5;
        public static final int rl_data = 0x7f0e00ee;


        public static final int rl_fmale = 0x7f0e00f3;
        public static final int rl_male = 0x7f0e00f1;
        public static final int view_data = 0x7f0e00f0;
        public static final int fl_parent = 0x7f0e0145;
        public static final int ll_operations = 0x7f0e0148;
        public static final int item_title_cancel = 0x7f0e00f6;
    }

    public static final class styleable {


        public static final int CropImageView_backgroundColor = 2;
        public static final int CropImageView_cropEnabled = 14;
        public static final int CropImageView_cropMode = 1;
        public static final int CropImageView_frameColor = 4;
        public static final int CropImageView_frameStrokeWeight = 12;
        public static final int CropImageView_guideColor = 6;
        public static final int CropImageView_guideShowMode = 7;
        public static final int CropImageView_guideStrokeWeight = 13;
        public static final int CropImageView_handleColor = 5;
        public static final int CropImageView_handleShowMode = 8;
        public static final int CropImageView_handleSize = 9;
        public static final int CropImageView_imgSrc = 0;
        public static final int CropImageView_minFrameSize = 11;
        public static final int CropImageView_overlayColor = 3;
        public static final int CropImageView_touchPadding = 10;
        public static final int[] CropImageView = new int[]{
                R.attr.imgSrc,
                R.attr.cropMode,
                R.attr.backgroundColor,
                R.attr.overlayColor,
                R.attr.frameColor,
                R.attr.handleColor,
                R.attr.guideColor,
                R.attr.guideShowMode,
                R.attr.handleShowMode,
                R.attr.handleSize,
                R.attr.touchPadding,
                R.attr.minFrameSize,
                R.attr.frameStrokeWeight,
                R.attr.guideStrokeWeight,
                R.attr.cropEnabled
        };
    }

    public static final class attr {
        public static final int imgSrc = 0x7f0100c3;
        public static final int cropMode = 0x7f0100c4;
        public static final int backgroundColor = 0x7f0100c5;
        public static final int overlayColor = 0x7f0100c6;
        public static final int frameColor = 0x7f0100c7;
        public static final int handleColor = 0x7f0100c8;
        public static final int guideColor = 0x7f0100c9;
        public static final int guideShowMode = 0x7f0100ca;

        public static final int handleShowMode = 0x7f0100cb;
        public static final int handleSize = 0x7f0100cc;
        public static final int touchPadding = 0x7f0100cd;
        public static final int minFrameSize = 0x7f0100ce;
        public static final int frameStrokeWeight = 0x7f0100cf;
        public static final int guideStrokeWeight = 0x7f0100d0;
        public static final int cropEnabled = 0x7f0100d1;
    }
}
