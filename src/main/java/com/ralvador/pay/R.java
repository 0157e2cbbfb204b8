package com.ralvador.pay;

public final class R {
    public static final class xml {
        public static final int xiyoupay_file_paths = 0x7f100001;
    }

    public static final class style {
        public static final int XiYouPayAppDialg = 0x7f0e018f;
        public static final int XiYouPayAppDialgNoBg = 0x7f0e0190;
        public static final int XiYouProgressBar = 0x7f0e0191;
    }

    public static final class string {
        public static final int app_name = 0x7f0d001c;
        public static final int xiyoupay_auto_login = 0x7f0d0079;
        public static final int xiyoupay_bind_phone = 0x7f0d007a;
        public static final int xiyoupay_cancel_auto_login = 0x7f0d007b;
        public static final int xiyoupay_continue = 0x7f0d007c;
        public static final int xiyoupay_fetch_again = 0x7f0d007d;
        public static final int xiyoupay_fetch_verify_code = 0x7f0d007e;
        public static final int xiyoupay_forget_password = 0x7f0d007f;
        public static final int xiyoupay_full_name = 0x7f0d0080;
        public static final int xiyoupay_full_name_hint = 0x7f0d0081;
        public static final int xiyoupay_goods_name = 0x7f0d0082;
        public static final int xiyoupay_identity_card = 0x7f0d0083;
        public static final int xiyoupay_identity_number_hint = 0x7f0d0084;
        public static final int xiyoupay_identity_verify = 0x7f0d0085;
        public static final int xiyoupay_loading = 0x7f0d0086;
        public static final int xiyoupay_login_title = 0x7f0d0087;
        public static final int xiyoupay_new_password_hint = 0x7f0d0088;
        public static final int xiyoupay_old_password_hint = 0x7f0d0089;
        public static final int xiyoupay_password_hint = 0x7f0d008a;
        public static final int xiyoupay_pay_channel = 0x7f0d008b;
        public static final int xiyoupay_pay_channel_more = 0x7f0d008c;
        public static final int xiyoupay_pay_close = 0x7f0d008d;
        public static final int xiyoupay_pay_loading = 0x7f0d008e;
        public static final int xiyoupay_pay_need_login = 0x7f0d008f;
        public static final int xiyoupay_pay_order_err = 0x7f0d0090;
        public static final int xiyoupay_pay_parmas_err = 0x7f0d0091;
        public static final int xiyoupay_pay_placeorder_fail = 0x7f0d0092;
        public static final int xiyoupay_pay_plat_err = 0x7f0d0093;
        public static final int xiyoupay_pay_queryorder_fail = 0x7f0d0094;
        public static final int xiyoupay_pay_title = 0x7f0d0095;
        public static final int xiyoupay_pay_wx = 0x7f0d0096;
        public static final int xiyoupay_pay_zhifubao = 0x7f0d0097;
        public static final int xiyoupay_phone_number_hint = 0x7f0d0098;
        public static final int xiyoupay_quick_login = 0x7f0d0099;
        public static final int xiyoupay_quick_register = 0x7f0d009a;
        public static final int xiyoupay_recover_account = 0x7f0d009b;
        public static final int xiyoupay_register_now = 0x7f0d009c;
        public static final int xiyoupay_register_title = 0x7f0d009d;
        public static final int xiyoupay_reset_password = 0x7f0d009e;
        public static final int xiyoupay_submit = 0x7f0d009f;
        public static final int xiyoupay_tip_account_exit_phone = 0x7f0d00a0;
        public static final int xiyoupay_tip_account_no_phone = 0x7f0d00a1;
        public static final int xiyoupay_tip_account_status_error = 0x7f0d00a2;
        public static final int xiyoupay_tip_bind_phone_fail = 0x7f0d00a3;
        public static final int xiyoupay_tip_bind_phone_success = 0x7f0d00a4;
        public static final int xiyoupay_tip_identity_fail = 0x7f0d00a5;
        public static final int xiyoupay_tip_identity_success = 0x7f0d00a6;
        public static final int xiyoupay_tip_install_plugin = 0x7f0d00a7;
        public static final int xiyoupay_tip_install_plugin_fail = 0x7f0d00a8;
        public static final int xiyoupay_tip_login_day_limt = 0x7f0d00a9;
        public static final int xiyoupay_tip_login_fail = 0x7f0d00aa;
        public static final int xiyoupay_tip_login_success = 0x7f0d00ab;
        public static final int xiyoupay_tip_need_verify_code = 0x7f0d00ac;
        public static final int xiyoupay_tip_password_day_limt = 0x7f0d00ad;
        public static final int xiyoupay_tip_password_empty = 0x7f0d00ae;
        public static final int xiyoupay_tip_password_error = 0x7f0d00af;
        public static final int xiyoupay_tip_password_format_error = 0x7f0d00b0;
        public static final int xiyoupay_tip_password_repeat = 0x7f0d00b1;
        public static final int xiyoupay_tip_phone_no_bind = 0x7f0d00b2;
        public static final int xiyoupay_tip_phone_number_format = 0x7f0d00b3;
        public static final int xiyoupay_tip_recover_account_fail = 0x7f0d00b4;
        public static final int xiyoupay_tip_recover_account_success = 0x7f0d00b5;
        public static final int xiyoupay_tip_register_fail = 0x7f0d00b6;
        public static final int xiyoupay_tip_register_limt = 0x7f0d00b7;
        public static final int xiyoupay_tip_register_success = 0x7f0d00b8;
        public static final int xiyoupay_tip_reset_password_fail = 0x7f0d00b9;
        public static final int xiyoupay_tip_reset_password_success = 0x7f0d00ba;
        public static final int xiyoupay_tip_sms_code_0 = 0x7f0d00bb;
        public static final int xiyoupay_tip_sms_code_fail = 0x7f0d00bc;
        public static final int xiyoupay_tip_username_exist = 0x7f0d00bd;
        public static final int xiyoupay_tip_username_format_error = 0x7f0d00be;
        public static final int xiyoupay_tip_username_noexist = 0x7f0d00bf;
        public static final int xiyoupay_tip_verify_code_error = 0x7f0d00c0;
        public static final int xiyoupay_to_login = 0x7f0d00c1;
        public static final int xiyoupay_to_pay = 0x7f0d00c2;
        public static final int xiyoupay_username_hint = 0x7f0d00c3;
        public static final int xiyoupay_verify_code_hint = 0x7f0d00c4;
        public static final int xiyoupay_web_fail_retry = 0x7f0d00c5;
        public static final int xiyoupay_web_ssl_cert_invalid = 0x7f0d00c6;
        public static final int xiyoupay_welcome = 0x7f0d00c7;
    }

    public static final class layout {
        public static final int xiyoupay_activity_autologin = 0x7f0b0079;
        public static final int xiyoupay_activity_bind_phone = 0x7f0b007a;
        public static final int xiyoupay_activity_dialog = 0x7f0b007b;
        public static final int xiyoupay_activity_identity_verify = 0x7f0b007c;
        public static final int xiyoupay_activity_login = 0x7f0b007d;
        public static final int xiyoupay_activity_pay = 0x7f0b007e;
        public static final int xiyoupay_activity_recover_account = 0x7f0b007f;
        public static final int xiyoupay_activity_register = 0x7f0b0080;
        public static final int xiyoupay_activity_reset_password = 0x7f0b0081;
        public static final int xiyoupay_activity_user_center = 0x7f0b0082;
        public static final int xiyoupay_dialog_install_plugin = 0x7f0b0083;
        public static final int xiyoupay_dialog_loading = 0x7f0b0084;
        public static final int xiyoupay_dialog_verifycode = 0x7f0b0085;
        public static final int xiyoupay_layout_fail = 0x7f0b0086;
        public static final int xiyoupay_layout_loadding = 0x7f0b0087;
        public static final int xiyoupay_layout_pay_item = 0x7f0b0088;
    }

    public static final class id {
        public static final int btn_bind_phone = 0x7f0801bf;
        public static final int btn_cancel = 0x7f0801c0;
        public static final int btn_quick_register = 0x7f0801c1;
        public static final int btn_reset_password = 0x7f0801c2;
        public static final int btn_submit = 0x7f0801c3;
        public static final int btn_verify_code = 0x7f0801c4;
        public static final int et_account = 0x7f0801c5;
        public static final int et_new_password = 0x7f0801c6;
        public static final int et_password = 0x7f0801c7;
        public static final int et_phone_number = 0x7f0801c8;
        public static final int et_verify_code = 0x7f0801c9;
        public static final int ic_close = 0x7f0801ca;
        public static final int ic_more = 0x7f0801cb;
        public static final int ic_more_account = 0x7f0801cc;
        public static final int ic_new_password_mode = 0x7f0801cd;
        public static final int ic_password_mode = 0x7f0801ce;
        public static final int ic_pay = 0x7f0801cf;
        public static final int ic_state = 0x7f0801d0;
        public static final int iv_verify_code = 0x7f0801d1;
        public static final int ll_loadding = 0x7f0801d2;
        public static final int ll_more = 0x7f0801d3;
        public static final int ll_plugin = 0x7f0801d4;
        public static final int recyclerView = 0x7f0801d5;
        public static final int tv_cancel = 0x7f0801d6;
        public static final int tv_desc = 0x7f0801d7;
        public static final int tv_goods_name = 0x7f0801d8;
        public static final int tv_goods_price = 0x7f0801d9;
        public static final int tv_phone_number = 0x7f0801da;
        public static final int tv_plugin_cancel = 0x7f0801db;
        public static final int tv_plugin_sure = 0x7f0801dc;
        public static final int tv_plugin_title = 0x7f0801dd;
        public static final int tv_recover_account = 0x7f0801de;
        public static final int tv_sure = 0x7f0801df;
        public static final int tv_title = 0x7f0801e0;
        public static final int tv_to_login = 0x7f0801e1;
        public static final int tv_to_pay = 0x7f0801e2;
        public static final int tv_to_register = 0x7f0801e3;
        public static final int tv_username = 0x7f0801e4;
    }

    public static final class drawable {
        public static final int xiyoupay_action_btn_bg = 0x7f07011e;
        public static final int xiyoupay_arrow_down = 0x7f07011f;
        public static final int xiyoupay_cancel_login_btn_bg = 0x7f070120;
        public static final int xiyoupay_dialog_bg = 0x7f070121;
        public static final int xiyoupay_dialog_tran_white_bg = 0x7f070122;
        public static final int xiyoupay_dialog_white_bg = 0x7f070123;
        public static final int xiyoupay_et_drawableleft_account = 0x7f070124;
        public static final int xiyoupay_et_drawableleft_password = 0x7f070125;
        public static final int xiyoupay_ic_alipay = 0x7f070126;
        public static final int xiyoupay_ic_arrow_down = 0x7f070127;
        public static final int xiyoupay_ic_arrow_down_white = 0x7f070128;
        public static final int xiyoupay_ic_close = 0x7f070129;
        public static final int xiyoupay_ic_double_down = 0x7f07012a;
        public static final int xiyoupay_ic_failed = 0x7f07012b;
        public static final int xiyoupay_ic_float = 0x7f07012c;
        public static final int xiyoupay_ic_float_0 = 0x7f07012d;
        public static final int xiyoupay_ic_float_1 = 0x7f07012e;
        public static final int xiyoupay_ic_float_2 = 0x7f07012f;
        public static final int xiyoupay_ic_password_mode = 0x7f070130;
        public static final int xiyoupay_ic_password_unvisable = 0x7f070131;
        public static final int xiyoupay_ic_password_visable = 0x7f070132;
        public static final int xiyoupay_ic_phone = 0x7f070133;
        public static final int xiyoupay_ic_radio = 0x7f070134;
        public static final int xiyoupay_ic_radio_ed = 0x7f070135;
        public static final int xiyoupay_ic_radio_un = 0x7f070136;
        public static final int xiyoupay_ic_verifycode = 0x7f070137;
        public static final int xiyoupay_ic_wepay = 0x7f070138;
        public static final int xiyoupay_normal_btn_bg = 0x7f070139;
        public static final int xiyoupay_progress_small_holo = 0x7f07013a;
        public static final int xiyoupay_shape_login_edit_bg = 0x7f07013b;
        public static final int xiyoupay_spinner_48_inner_holo = 0x7f07013c;
        public static final int xiyoupay_spinner_48_outer_holo = 0x7f07013d;
    }

    public static final class dimen {
        public static final int xiyoupay_dialog_width = 0x7f0600b6;
    }

    public static final class color {
        public static final int xiyoupayColorAccent = 0x7f05008f;
        public static final int xiyoupayColorAccent1 = 0x7f050090;
        public static final int xiyoupayColorPrimary = 0x7f050091;
        public static final int xiyoupayColorPrimaryDark = 0x7f050092;
        public static final int xiyoupay_action_text = 0x7f050093;
        public static final int xiyoupay_enable_border = 0x7f050094;
        public static final int xiyoupay_light_text = 0x7f050095;
        public static final int xiyoupay_white = 0x7f050096;
    }
}
