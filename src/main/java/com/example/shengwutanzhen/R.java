package com.example.shengwutanzhen;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ed_bg = 2131165322;
        public static int rounded_corner_content = 2131165420;
        public static int shape_bg_stand = 2131165422;

        public static int angle = 2131165304;
        public static int back = 2131165307;
        public static int button = 2131165316;
        public static int flower = 2131165323;
        public static int ic_launcher = 2131165328;
        public static int ic_launcher_background = 2131165329;
        public static int ic_launcher_foreground = 2131165330;
        public static int img1 = 2131165339;
        public static int img2 = 2131165340;
        public static int img3 = 2131165341;
        public static int iv_back = 2131165342;
        public static int iv_correct = 2131165343;
        public static int iv_input = 2131165344;
        public static int iv_password = 2131165345;
        public static int iv_pinyin = 2131165346;
        public static int iv_user = 2131165347;
        public static int rounded_corner_bg = 2131165419;
        public static int shape_bg_gradient = 2131165421;
        public static int uuid_background = 2131165426;
    }

    public static final class id {
        private id() {}

        public static int stand = 2131231158;
        public static int walk = 2131231240;
        public static int one_hand = 2131231052;
        public static int two_hand = 2131231221;

        public static int edit1 = 2131230899;
        public static int edit2 = 2131230900;
        public static int edit_random = 2131230902;
        public static int keyboardview = 2131230959;
        public static int keyboardview_random = 2131230960;

        public static int phone_laid_one_hand = 2131231068;
        public static int phone_laid_two_hand = 2131231069;
        public static int one_hand_other = 2131231053;
        public static int show_gesture_phone_confirm = 2131231134;

        public static int pose_title = 2131231071;
        public static int show_uuid = 2131231135;
        public static int show_gesture=2131231132;
        public static int tv_string=2131231220;

        public static int confirm_btn = 2131230847;
        public static int btn_confirm = 2131230820;
        public static int radioGroup_phone = 2131231078;
        public static int radioGroup_sd = 2131231079;//stand or walk
        public static int confirm_btn_phone = 2131230849;

        public static int uuid_welcome = 2131231230;
        public static int uuid_title = 2131231229;
        public static int action_title = 2131230788;
        public static int uuid_text = 2131231228;
        public static int uuid_back = 2131231227;

        public static int btn_send = 2131230822;
        public static int btn_result_confirm = 2131230821;
        public static int tv_result_succeed = 2131231219;
        public static int tv_prompt = 2131231217;
        public static int tv_result_failed = 2131231218;

        public static int btn_cancel = 2131230819;
        public static int confirm_btn_main = 2131230848;
        public static int confirm_btn_random = 2131230850;

        public static int show_gesture_confirm = 2131231133;
        public static int show_uuid_confirm = 2131231136;
        public static int show_uuid_phone = 2131231137;
    }

    public static final class layout {
        private layout() {}

        public static int activity_stand_or_walk = 2131427361;
        public static int activity_phone = 2131427358;
        public static int activity_uuid = 2131427362;

        public static int activity_confirm = 2131427356;
        public static int activity_random = 2131427359;
        public static int activity_result = 2131427360;
        public static int activity_main = 2131427357;

    }

    public static final class string {
        private string() {}
        public static int content = 2131689514;
        public static int cancel = 2131689508;
        public static int confirm = 2131689513;
        public static int app_name = 2131689500;
        public static int only = 2131689618;
    }

    public static final class color {
        private color() {
        }

        public static int toolBar_color = 2131034756;//标题颜色
        public static int text_color = 2131034755;//字体颜色
        public static int content = 2131034158;

        public static int stand=2131034746;
        public static int purple_700=2131034739;
        public static int teal_700=2131034754;

        public static int purple_500=2131034738;
        public static int black=2131034145;

        public static int purple_200 = 2131034737;
        public static int teal_200 = 2131034753;
        public static int uuid_text_color = 2131034759;
        public static int white = 2131034760;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_Shengwutanzhen = 2131755122;
        public static int Theme_Shengwutanzhen = 2131755619;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int keyboard_full = 2131886082;
        public static int keyboard_letter = 2131886083;
        public static int keyboard_num = 2131886084;
    }
}
