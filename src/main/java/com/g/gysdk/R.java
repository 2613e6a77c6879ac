package com.g.gysdk;

/**
 * Convenience class that declares application-specific resource IDs. This provides compile-time
 * checking of resources used in code.
 */
public final class R {

  private R() {
  }

  public static final class anim {
    public static int gy_anim_loading = 0x7f010053;
    public static int umcsdk_anim_loading = 0x7f010061;

    private anim() {
    }
  }

  public static final class attr {
    public static int gtGif = 0x7f0400ac;
    public static int gtGifViewStyle = 0x7f0400ad;
    public static int gtPaused = 0x7f0400ae;

    private attr() {
    }
  }

  public static final class dimen {
    public static int umcsdk_btn_height = 0x7f07017c;
    public static int umcsdk_capaids_margin = 0x7f07017d;
    public static int umcsdk_dimen_eight = 0x7f07017e;
    public static int umcsdk_dimen_fifteen = 0x7f07017f;
    public static int umcsdk_dimen_ten = 0x7f070180;
    public static int umcsdk_dimen_twenty = 0x7f070181;
    public static int umcsdk_font_eighteen = 0x7f070182;
    public static int umcsdk_font_eleven = 0x7f070183;
    public static int umcsdk_font_fourteen = 0x7f070184;
    public static int umcsdk_font_seventeen = 0x7f070185;
    public static int umcsdk_font_sixteen = 0x7f070186;
    public static int umcsdk_font_ten = 0x7f070187;
    public static int umcsdk_font_thirteen = 0x7f070188;
    public static int umcsdk_font_twenteen = 0x7f070189;
    public static int umcsdk_loginbtn_left = 0x7f07018a;
    public static int umcsdk_loginbtn_margin = 0x7f07018b;
    public static int umcsdk_min_width = 0x7f07018c;
    public static int umcsdk_mobilelogo_margin = 0x7f07018d;
    public static int umcsdk_padding_account = 0x7f07018e;
    public static int umcsdk_padding_container = 0x7f07018f;
    public static int umcsdk_server_checkbox_size = 0x7f070190;
    public static int umcsdk_server_clause_margin = 0x7f070191;
    public static int umcsdk_smscode_login_margin = 0x7f070192;
    public static int umcsdk_smscode_margin = 0x7f070193;
    public static int umcsdk_title_height = 0x7f070194;
    public static int umcsdk_version_margin = 0x7f070195;

    private dimen() {
    }
  }

  public static final class drawable {
    public static int dialog_loading = 0x7f0800c1;
    public static int gy_load_dot_white = 0x7f0801ac;
    public static int gy_logo = 0x7f0801ad;
    public static int gy_one_login_bg = 0x7f0801ae;
    public static int gy_one_login_btn_normal = 0x7f0801af;
    public static int gy_one_login_checked = 0x7f0801b0;
    public static int gy_one_login_ic_chevron_left_black = 0x7f0801b1;
    public static int gy_one_login_unchecked = 0x7f0801b2;
    public static int loading = 0x7f0802ce;
    public static int umcsdk_check_image = 0x7f08038e;
    public static int umcsdk_exception_bg = 0x7f08038f;
    public static int umcsdk_exception_icon = 0x7f080390;
    public static int umcsdk_get_smscode_btn_bg = 0x7f080391;
    public static int umcsdk_load_complete_w = 0x7f080392;
    public static int umcsdk_load_dot_white = 0x7f080393;
    public static int umcsdk_login_btn_bg = 0x7f080394;
    public static int umcsdk_login_btn_normal = 0x7f080395;
    public static int umcsdk_login_btn_press = 0x7f080396;
    public static int umcsdk_login_btn_unable = 0x7f080397;
    public static int umcsdk_mobile_logo = 0x7f080398;
    public static int umcsdk_return_bg = 0x7f080399;
    public static int umcsdk_shape_input = 0x7f08039a;
    public static int umcsdk_sms_normal = 0x7f08039b;
    public static int umcsdk_sms_press = 0x7f08039c;
    public static int umcsdk_sms_unable = 0x7f08039d;
    public static int umcsdk_toast_bg = 0x7f08039e;
    public static int umcsdk_uncheck_image = 0x7f08039f;

    private drawable() {
    }
  }

  public static final class id {
    public static int gy_e_login_animate_surface_view = 0x7f090108;
    public static int gy_e_login_bg_layout = 0x7f090109;
    public static int gy_e_login_brand = 0x7f09010a;
    public static int gy_e_login_check = 0x7f09010b;
    public static int gy_e_login_fr_nav = 0x7f09010c;
    public static int gy_e_login_logo = 0x7f09010d;
    public static int gy_e_login_main_layout = 0x7f09010e;
    public static int gy_e_login_nav_back = 0x7f09010f;
    public static int gy_e_login_nav_layout = 0x7f090110;
    public static int gy_e_login_nav_title = 0x7f090111;
    public static int gy_e_login_number_tv = 0x7f090112;
    public static int gy_e_login_param_tv = 0x7f090113;
    public static int gy_e_login_privacy_ll = 0x7f090114;
    public static int gy_e_login_submit_gif = 0x7f090115;
    public static int gy_e_login_submit_iv = 0x7f090116;
    public static int gy_e_login_submit_layout = 0x7f090117;
    public static int gy_e_login_submit_tv = 0x7f090118;
    public static int gy_e_login_switch_tv = 0x7f090119;
    public static int gy_e_login_web = 0x7f09011a;
    public static int gy_e_login_web_bg_layout = 0x7f09011b;

    private id() {
    }
  }

  public static final class layout {
    public static int gy_activity_e_login = 0x7f0c006b;
    public static int gy_activity_e_login_web = 0x7f0c006c;
    public static int gy_e_login_nav = 0x7f0c006d;
    public static int gy_progress_dialog = 0x7f0c006e;

    private layout() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f110021;
    public static int umcsdk_account_login = 0x7f110449;
    public static int umcsdk_account_name = 0x7f11044a;
    public static int umcsdk_auto_login = 0x7f11044b;
    public static int umcsdk_auto_login_ing = 0x7f11044c;
    public static int umcsdk_capability = 0x7f11044d;
    public static int umcsdk_capaids_text = 0x7f11044e;
    public static int umcsdk_cmcc_wap = 0x7f110450;
    public static int umcsdk_cmcc_wifi = 0x7f110451;
    public static int umcsdk_get = 0x7f110452;
    public static int umcsdk_get_sms_code = 0x7f110453;
    public static int umcsdk_getphonenumber_timeout = 0x7f110454;
    public static int umcsdk_getsmscode_failure = 0x7f110455;
    public static int umcsdk_hint_passwd = 0x7f110456;
    public static int umcsdk_hint_username = 0x7f110457;
    public static int umcsdk_local_mobile = 0x7f110458;
    public static int umcsdk_login = 0x7f110459;
    public static int umcsdk_login_account_info_expire = 0x7f11045a;
    public static int umcsdk_login_failure = 0x7f11045b;
    public static int umcsdk_login_ing = 0x7f11045c;
    public static int umcsdk_login_limit = 0x7f11045d;
    public static int umcsdk_login_other_number = 0x7f11045e;
    public static int umcsdk_login_owner_number = 0x7f11045f;
    public static int umcsdk_login_success = 0x7f110460;
    public static int umcsdk_network_error = 0x7f110461;
    public static int umcsdk_oauth_version_name = 0x7f110462;
    public static int umcsdk_openapi_error = 0x7f110463;
    public static int umcsdk_other_wap = 0x7f110464;
    public static int umcsdk_other_wifi = 0x7f110465;
    public static int umcsdk_permission = 0x7f110466;
    public static int umcsdk_permission_no = 0x7f110467;
    public static int umcsdk_permission_ok = 0x7f110468;
    public static int umcsdk_permission_tips = 0x7f110469;
    public static int umcsdk_phonenumber_failure = 0x7f11046a;
    public static int umcsdk_pref_about = 0x7f11046b;
    public static int umcsdk_pref_item1 = 0x7f11046c;
    public static int umcsdk_pref_item2 = 0x7f11046d;
    public static int umcsdk_pref_value1 = 0x7f11046e;
    public static int umcsdk_pref_value2 = 0x7f11046f;
    public static int umcsdk_sms_login = 0x7f110470;
    public static int umcsdk_smscode_error = 0x7f110471;
    public static int umcsdk_smscode_wait_time = 0x7f110472;
    public static int umcsdk_smslogin_failure = 0x7f110473;
    public static int umcsdk_sure = 0x7f110474;
    public static int umcsdk_switch_account = 0x7f110475;
    public static int umcsdk_verify_identity = 0x7f110476;
    public static int umcsdk_version_name = 0x7f110477;

    private string() {
    }
  }

  public static final class style {
    public static int gtWidget_GifView = 0x7f1201b6;

    private style() {
    }
  }

  public static final class styleable {
    public static int gtCustomTheme_gtGifViewStyle = 0;
    public static int gtGifView_gtGif = 0;
    public static int gtGifView_gtPaused = 1;
    public static int[] gtCustomTheme = { 0x7f0400ad };
    public static int[] gtGifView = { 0x7f0400ac, 0x7f0400ae };

    private styleable() {
    }
  }
}
