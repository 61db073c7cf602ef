package com.dalrotra.cryptocompare;

/**
 * Wrapper class for accessing resources
 */

public final class R {

    private R() {}

    public static final class attr {
        /**
         * The color to tint the background with.
         */
        public static final int backgroundTint = 2130903123;

        public static final int gnt_template_type = 2130903575;

        public static final int morphCornerRadius = 2130903847;

        public static final int morphItemRadius = 2130903848;

        public static final int morphVerticalOffset = 2130903849;

        private attr() {}
    }

    public static final class color {
        public static final int Black = 2131034112;

        public static final int BrandBlack = 2131034113;

        public static final int Grey_10 = 2131034114;

        public static final int Grey_11 = 2131034115;

        public static final int Grey_12 = 2131034116;

        public static final int Grey_13 = 2131034117;

        public static final int Grey_14 = 2131034118;

        public static final int Grey_15 = 2131034119;

        public static final int Grey_16 = 2131034120;

        public static final int Grey_17 = 2131034121;

        public static final int Grey_2 = 2131034122;

        public static final int Grey_3 = 2131034123;

        public static final int Grey_4 = 2131034124;

        public static final int Grey_5 = 2131034125;

        public static final int Grey_6 = 2131034126;

        public static final int Grey_7 = 2131034127;

        public static final int Grey_8 = 2131034128;

        public static final int Grey_9 = 2131034129;

        public static final int app_background = 2131034159;

        public static final int bnv_tab_background = 2131034168;

        public static final int bottom_back_color = 2131034169;

        public static final int bottom_menu_back = 2131034170;

        public static final int colorAccent = 2131034187;

        public static final int colorApp = 2131034188;

        public static final int colorApp1 = 2131034189;

        public static final int colorApp2 = 2131034190;

        public static final int colorApp3 = 2131034191;

        public static final int colorApp4 = 2131034192;

        public static final int colorAppTheme2 = 2131034193;

        public static final int colorBlack = 2131034194;

        public static final int colorPrimary = 2131034195;

        public static final int colorPrimaryDark = 2131034196;

        public static final int colorText = 2131034197;

        public static final int colorView = 2131034198;

        public static final int colorWhite = 2131034199;

        public static final int font_color = 2131034255;

        public static final int font_color2 = 2131034256;

        public static final int font_color3 = 2131034257;

        public static final int gnt_bg = 2131034260;

        public static final int gnt_blue = 2131034261;

        public static final int gnt_gray = 2131034262;

        public static final int gnt_test_background_color = 2131034263;

        public static final int gnt_text_primary = 2131034264;

        public static final int gnt_text_secondary = 2131034265;

        public static final int gnt_text_tertiary = 2131034266;

        public static final int gnt_white = 2131034267;

        public static final int gray_858f = 2131034268;

        public static final int gray_color = 2131034269;

        public static final int gray_f8f9 = 2131034270;

        public static final int gray_light_new = 2131034271;

        public static final int green = 2131034272;

        public static final int grey = 2131034273;

        public static final int header_background = 2131034274;

        public static final int ios_bg = 2131034277;

        public static final int ios_blue = 2131034278;

        public static final int ios_btn_normal = 2131034279;

        public static final int ios_btn_press = 2131034280;

        public static final int ios_grey = 2131034281;

        public static final int ios_red = 2131034282;

        public static final int ios_reds = 2131034283;

        public static final int light_background = 2131034284;

        public static final int light_tab_background = 2131034285;

        public static final int new_blue = 2131034937;

        public static final int purple_200 = 2131034952;

        public static final int purple_500 = 2131034953;

        public static final int purple_700 = 2131034954;

        public static final int red = 2131034955;

        public static final int teal_200 = 2131034968;

        public static final int teal_700 = 2131034969;

        public static final int transparent = 2131034972;

        private color() {}
    }

    public static final class dimen {
        public static final int activityPadding = 2131099729;

        public static final int arrow_sp = 2131099731;

        public static final int gnt_ad_indicator_height = 2131099799;

        public static final int gnt_ad_indicator_text_size = 2131099800;

        public static final int gnt_ad_indicator_top_margin = 2131099801;

        public static final int gnt_ad_indicator_width = 2131099802;

        public static final int gnt_default_margin = 2131099803;

        public static final int gnt_no_margin = 2131099804;

        public static final int gnt_no_size = 2131099805;

        public static final int gnt_text_row_weight = 2131099806;

        public static final int gnt_text_size_large = 2131099807;

        public static final int gnt_text_size_small = 2131099808;

        public static final int ios_dialog_radius = 2131099816;

        public static final int padding_10 = 2131100451;

        public static final int placeholderImage = 2131100452;

        public static final int placeholderTextHeight = 2131100453;

        private dimen() {}
    }

    public static final class drawable {
        public static final int baseline_chevron_left_24 = 2131165308;

        public static final int baseline_home_24 = 2131165309;

        public static final int bg_btn_selected = 2131165310;

        public static final int bg_btn_unselected = 2131165311;

        public static final int gnt_ad_mark = 2131165346;

        public static final int gnt_bg_ad_btn_common = 2131165347;

        public static final int gnt_outline_shape = 2131165348;

        public static final int ic_chevron_right_black_24dp = 2131165352;

        public static final int ic_close = 2131165355;

        public static final int ic_launcher_background = 2131165357;

        public static final int ic_launcher_foreground = 2131165358;

        public static final int ic_notification = 2131165366;

        public static final int ic_splash = 2131165368;

        public static final int oval_marker = 2131165440;

        public static final int tab_selector = 2131165446;

        private drawable() {}
    }

    public static final class id {
        public static final int activity_main = 2131230790;

        public static final int ad_container = 2131230791;

        public static final int ad_notification_view = 2131230792;

        public static final int ad_view_container = 2131230793;

        public static final int background = 2131230813;

        public static final int body = 2131230820;

        public static final int bottomNav = 2131230822;

        public static final int btn_submit = 2131230832;

        public static final int content = 2131230860;

        public static final int cta = 2131230868;

        public static final int cvBusinessNews = 2131230873;

        public static final int cvInfoSettings = 2131230874;

        public static final int etEmail = 2131230918;

        public static final int etUSerName = 2131230919;

        public static final int et_feedback = 2131230920;

        public static final int frame_layout = 2131230939;

        public static final int header = 2131230951;

        public static final int headerNoData = 2131230952;

        public static final int headline = 2131230954;

        public static final int icon = 2131230960;

        public static final int idAllowNoti = 2131230963;

        public static final int idBtnReadMore = 2131230964;

        public static final int idCvCoin = 2131230965;

        public static final int idCvInfo = 2131230966;

        public static final int idCvStatistics = 2131230967;

        public static final int idFlAdView = 2131230968;

        public static final int idIvCoin = 2131230969;

        public static final int idIvFav = 2131230970;

        public static final int idIvFlag = 2131230971;

        public static final int idIvSelect = 2131230972;

        public static final int idLLAbout = 2131230973;

        public static final int idLLAds = 2131230974;

        public static final int idLLData = 2131230975;

        public static final int idLLPhotos = 2131230976;

        public static final int idLLTime = 2131230977;

        public static final int idRlCoinView = 2131230978;

        public static final int idRvAppList = 2131230979;

        public static final int idRvDashNews = 2131230980;

        public static final int idRvScreen = 2131230981;

        public static final int idSearchCoin = 2131230982;

        public static final int idSwipeCoinTracker = 2131230983;

        public static final int idTv1DArrow = 2131230984;

        public static final int idTv1HArrow = 2131230985;

        public static final int idTv1W = 2131230986;

        public static final int idTv24h = 2131230987;

        public static final int idTvAppDesc = 2131230988;

        public static final int idTvAppTitle = 2131230989;

        public static final int idTvAuthor = 2131230990;

        public static final int idTvAvailableSupply = 2131230991;

        public static final int idTvChangeMonth = 2131230992;

        public static final int idTvChangeOneh = 2131230993;

        public static final int idTvChangeWeek = 2131230994;

        public static final int idTvCoinName = 2131230995;

        public static final int idTvCurrencyName = 2131230996;

        public static final int idTvCurrencyRate = 2131230997;

        public static final int idTvCurrencySymbol = 2131230998;

        public static final int idTvDate = 2131230999;

        public static final int idTvDesc = 2131231000;

        public static final int idTvMarketCap = 2131231001;

        public static final int idTvMonthArrow = 2131231002;

        public static final int idTvName = 2131231003;

        public static final int idTvNoData = 2131231004;

        public static final int idTvOneDay = 2131231005;

        public static final int idTvOneMonth = 2131231006;

        public static final int idTvOneYear = 2131231007;

        public static final int idTvPrice = 2131231008;

        public static final int idTvPricePercent = 2131231009;

        public static final int idTvRateArrow = 2131231010;

        public static final int idTvRating = 2131231011;

        public static final int idTvSendFeedback = 2131231012;

        public static final int idTvSixMonth = 2131231013;

        public static final int idTvStockPrice = 2131231014;

        public static final int idTvStockRate = 2131231015;

        public static final int idTvSymbol = 2131231016;

        public static final int idTvThreeMonth = 2131231017;

        public static final int idTvTitle = 2131231018;

        public static final int idTvTotalSupply = 2131231019;

        public static final int idTvVolume = 2131231020;

        public static final int idTvWeekArrow = 2131231021;

        public static final int idViewNoti = 2131231022;

        public static final int idllFav = 2131231023;

        public static final int idllRate = 2131231024;

        public static final int ivAppIcon = 2131231037;

        public static final int ivArrow = 2131231038;

        public static final int ivBack = 2131231039;

        public static final int ivCancel = 2131231040;

        public static final int ivIcon = 2131231041;

        public static final int ivNews = 2131231042;

        public static final int ivTime = 2131231043;

        public static final int lineChart = 2131231055;

        public static final int llAbout = 2131231059;

        public static final int llApp = 2131231060;

        public static final int llCurrency = 2131231061;

        public static final int llDateFormat = 2131231062;

        public static final int llDisclaimer = 2131231063;

        public static final int llErrorData = 2131231064;

        public static final int llFeedback = 2131231065;

        public static final int loadMoreProgress = 2131231066;

        public static final int media_view = 2131231093;

        public static final int menu_home = 2131231094;

        public static final int menu_more = 2131231095;

        public static final int menu_news = 2131231096;

        public static final int middle = 2131231099;

        public static final int my_templatecustom = 2131231132;

        public static final int my_templatemedium = 2131231133;

        public static final int my_templatesmall = 2131231134;

        public static final int native_ad_container = 2131231135;

        public static final int native_ad_view = 2131231136;

        public static final int primary = 2131231198;

        public static final int rating_bar = 2131231205;

        public static final int rlNewsData = 2131231214;

        public static final int row_two = 2131231217;

        public static final int secondary = 2131231238;

        public static final int tabLayout = 2131231280;

        public static final int text_section = 2131231307;

        public static final int tvCName = 2131231332;

        public static final int tvCancel = 2131231333;

        public static final int tvData = 2131231334;

        public static final int tvDate = 2131231335;

        public static final int tvMessage = 2131231336;

        public static final int tvNegative = 2131231337;

        public static final int tvPositive = 2131231338;

        public static final int tvPrice = 2131231339;

        public static final int tvTitle = 2131231340;

        public static final int tvUpdate = 2131231341;

        public static final int tvUpdateInfo = 2131231342;

        public static final int tvVersion = 2131231343;

        public static final int viewPager = 2131231350;

        private id() {}
    }

    public static final class layout {
        public static final int activity_about_us = 2131427356;

        public static final int activity_coin_details = 2131427357;

        public static final int activity_currency = 2131427358;

        public static final int activity_dash_news_details = 2131427359;

        public static final int activity_fav = 2131427360;

        public static final int activity_feedback = 2131427361;

        public static final int activity_main = 2131427362;

        public static final int activity_splash_screen = 2131427363;

        public static final int common_dialog = 2131427367;

        public static final int dash_news_tab_fragment = 2131427369;

        public static final int error_no_data = 2131427385;

        public static final int fragment_dash_news = 2131427386;

        public static final int fragment_home = 2131427387;

        public static final int fragment_more = 2131427388;

        public static final int header = 2131427389;

        public static final int item_progress = 2131427390;

        public static final int marker_view = 2131427397;

        public static final int native_custom_small_template_view = 2131427444;

        public static final int native_item_admob_native_ad = 2131427445;

        public static final int native_item_admob_native_ad_outline = 2131427446;

        public static final int native_medium_template_view = 2131427447;

        public static final int native_small_template_view = 2131427448;

        public static final int rv_app_list = 2131427457;

        public static final int rv_coin = 2131427458;

        public static final int rv_currency = 2131427459;

        public static final int rv_dash_news = 2131427460;

        public static final int update_app_layout = 2131427465;

        private layout() {}
    }

    public static final class menu {
        public static final int bottom_menu = 2131558400;

        private menu() {}
    }

    public static final class mipmap {
        public static final int feedback = 2131623936;

        public static final int ic_about_us = 2131623937;

        public static final int ic_business_news = 2131623938;

        public static final int ic_clock = 2131623939;

        public static final int ic_disclaimer = 2131623940;

        public static final int ic_heart_empty = 2131623941;

        public static final int ic_heart_fill = 2131623942;

        public static final int ic_launcher = 2131623943;

        public static final int ic_launcher_foreground = 2131623944;

        public static final int ic_launcher_round = 2131623945;

        public static final int ic_menu = 2131623946;

        public static final int ic_more = 2131623947;

        public static final int ic_select = 2131623948;

        public static final int ic_share = 2131623949;

        public static final int no_data_found = 2131623950;

        private mipmap() {}
    }

    public static final class string {
        public static final int about_us = 2131755035;

        public static final int about_us_title = 2131755036;

        public static final int allow = 2131755037;

        public static final int allow_noti = 2131755038;

        public static final int appId = 2131755040;

        public static final int appOpenId = 2131755041;

        public static final int app_name = 2131755042;

        public static final int available_supply = 2131755044;

        public static final int bannerId = 2131755045;

        public static final int bottom_arrow = 2131755046;

        public static final int bottom_arrow_big = 2131755047;

        public static final int breaking = 2131755054;

        public static final int cancel = 2131755055;

        public static final int change_one_day = 2131755056;

        public static final int change_one_hour = 2131755057;

        public static final int change_one_month = 2131755058;

        public static final int change_one_week = 2131755059;

        public static final int check_connection = 2131755063;

        public static final int circle_dot = 2131755064;

        public static final int com_crashlytics_android_build_id = 2131755066;

        public static final int commodities = 2131755067;

        public static final int cryptocurrency = 2131755087;

        public static final int default_currency = 2131755088;

        public static final int default_web_client_id = 2131755089;

        public static final int disclaimer_info = 2131755090;

        public static final int economic_indicator = 2131755091;

        public static final int economy = 2131755092;

        public static final int exit_info = 2131755095;

        public static final int fav = 2131755102;

        public static final int feedback = 2131755104;

        public static final int feedback_error = 2131755105;

        public static final int feedback_hint = 2131755106;

        public static final int feedback_info = 2131755107;

        public static final int feedback_title = 2131755108;

        public static final int forex = 2131755109;

        public static final int gcm_defaultSenderId = 2131755110;

        public static final int google_api_key = 2131755111;

        public static final int google_app_id = 2131755112;

        public static final int google_crash_reporting_api_key = 2131755113;

        public static final int google_storage_bucket = 2131755114;

        public static final int graph = 2131755115;

        public static final int home = 2131755117;

        public static final int info_title = 2131755119;

        public static final int interstialId = 2131755120;

        public static final int leave_review = 2131755122;

        public static final int market_cap = 2131755140;

        public static final int more = 2131755163;

        public static final int more_apps = 2131755164;

        public static final int most_popular = 2131755165;

        public static final int nativeId = 2131755228;

        public static final int new_version = 2131755232;

        public static final int news = 2131755233;

        public static final int news_details = 2131755234;

        public static final int no_data_found = 2131755235;

        public static final int noti_info = 2131755236;

        public static final int noti_info_two = 2131755237;

        public static final int ok = 2131755245;

        public static final int option_chain = 2131755246;

        public static final int option_news = 2131755247;

        public static final int option_power = 2131755248;

        public static final int overview = 2131755249;

        public static final int please_wait = 2131755262;

        public static final int politics = 2131755263;

        public static final int price = 2131755264;

        public static final int project_id = 2131755266;

        public static final int rate = 2131755267;

        public static final int read_more = 2131755268;

        public static final int search_hint = 2131755276;

        public static final int search_hint_currency = 2131755277;

        public static final int search_stock_here = 2131755279;

        public static final int send_feedback = 2131755283;

        public static final int sports_general = 2131755286;

        public static final int stock_market = 2131755288;

        public static final int submit = 2131755289;

        public static final int top_arrow = 2131755291;

        public static final int top_arrow_big = 2131755292;

        public static final int total_supply = 2131755293;

        public static final int update = 2131755294;

        public static final int volume_24 = 2131755295;

        public static final int world = 2131755296;

        private string() {}
    }

    public static final class style {
        public static final int BottomNavigationView = 2131820831;

        public static final int SplashScreenTheme = 2131820949;

        public static final int TextAppearance_BottomNavigation_Overline = 2131820998;

        public static final int Theme_CryptoCompare = 2131821093;

        public static final int Theme_CryptoCompare_ = 2131821094;

        private style() {}
    }

    public static final class styleable {
        public static final int[] MorphBottomNavigationView = {2130903123, 2130903847, 2130903848, 2130903849};

        /**
         * The color to tint the background with.
         */
        public static final int MorphBottomNavigationView_backgroundTint = 0;

        public static final int MorphBottomNavigationView_morphCornerRadius = 1;

        public static final int MorphBottomNavigationView_morphItemRadius = 2;

        public static final int MorphBottomNavigationView_morphVerticalOffset = 3;

        public static final int[] TemplateView = {2130903575};

        public static final int TemplateView_gnt_template_type = 0;

        private styleable() {}
    }

    public static final class xml {
        public static final int backup_rules = 2131951616;

        public static final int data_extraction_rules = 2131951617;

        private xml() {}
    }
}
