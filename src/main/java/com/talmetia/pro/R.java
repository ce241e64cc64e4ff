package com.talmetia.pro;

public final class R {

    public static final class anim {
        public static final int scale_up = 2130772012;

        private anim() {
        }
    }

    public static final class array {
        public static final int subscription_durations = 2130903045;
        public static final int subscription_types = 2130903046;

        private array() {
        }
    }

    public static final class color {
        public static final int Cyan_100 = 2131099648;
        public static final int Cyan_200 = 2131099649;
        public static final int Cyan_300 = 2131099650;
        public static final int Cyan_400 = 2131099651;
        public static final int Cyan_50 = 2131099652;
        public static final int Cyan_500 = 2131099653;
        public static final int Cyan_600 = 2131099654;
        public static final int Cyan_700 = 2131099655;
        public static final int Cyan_800 = 2131099656;
        public static final int Cyan_900 = 2131099657;
        public static final int Cyan_A100 = 2131099658;
        public static final int Cyan_A200 = 2131099659;
        public static final int Cyan_A400 = 2131099660;
        public static final int Cyan_A700 = 2131099661;
        public static final int Green_100 = 2131099662;
        public static final int Green_200 = 2131099663;
        public static final int Green_300 = 2131099664;
        public static final int Green_400 = 2131099665;
        public static final int Green_50 = 2131099666;
        public static final int Green_500 = 2131099667;
        public static final int Green_600 = 2131099668;
        public static final int Green_700 = 2131099669;
        public static final int Green_800 = 2131099670;
        public static final int Green_900 = 2131099671;
        public static final int Green_A100 = 2131099672;
        public static final int Green_A200 = 2131099673;
        public static final int Green_A400 = 2131099674;
        public static final int Green_A700 = 2131099675;
        public static final int Light_Green_100 = 2131099676;
        public static final int Light_Green_200 = 2131099677;
        public static final int Light_Green_300 = 2131099678;
        public static final int Light_Green_400 = 2131099679;
        public static final int Light_Green_50 = 2131099680;
        public static final int Light_Green_500 = 2131099681;
        public static final int Light_Green_600 = 2131099682;
        public static final int Light_Green_700 = 2131099683;
        public static final int Light_Green_800 = 2131099684;
        public static final int Light_Green_900 = 2131099685;
        public static final int Light_Green_A100 = 2131099686;
        public static final int Light_Green_A200 = 2131099687;
        public static final int Light_Green_A400 = 2131099688;
        public static final int Light_Green_A700 = 2131099689;
        public static final int Teal_100 = 2131099690;
        public static final int Teal_200 = 2131099691;
        public static final int Teal_300 = 2131099692;
        public static final int Teal_400 = 2131099693;
        public static final int Teal_50 = 2131099694;
        public static final int Teal_500 = 2131099695;
        public static final int Teal_600 = 2131099696;
        public static final int Teal_700 = 2131099697;
        public static final int Teal_800 = 2131099698;
        public static final int Teal_900 = 2131099699;
        public static final int Teal_A100 = 2131099700;
        public static final int Teal_A200 = 2131099701;
        public static final int Teal_A400 = 2131099702;
        public static final int Teal_A700 = 2131099703;
        public static final int background = 2131099733;
        public static final int background_dark = 2131099734;
        public static final int background_gradient_end = 2131099737;
        public static final int background_gradient_start = 2131099738;
        public static final int background_light = 2131099739;
        public static final int background_primary = 2131099742;
        public static final int background_secondary = 2131099743;
        public static final int black = 2131099745;
        public static final int blue_100 = 2131099746;
        public static final int blue_200 = 2131099747;
        public static final int blue_300 = 2131099748;
        public static final int blue_400 = 2131099749;
        public static final int blue_50 = 2131099750;
        public static final int blue_500 = 2131099751;
        public static final int blue_600 = 2131099752;
        public static final int blue_700 = 2131099753;
        public static final int blue_800 = 2131099754;
        public static final int blue_900 = 2131099755;
        public static final int blue_A100 = 2131099756;
        public static final int blue_A200 = 2131099757;
        public static final int blue_A400 = 2131099758;
        public static final int blue_A700 = 2131099759;
        public static final int cardBackground = 2131099770;
        public static final int card_background = 2131099771;
        public static final int card_stroke = 2131099772;
        public static final int colorAccent = 2131099777;
        public static final int colorAccent_alpha_20 = 2131099778;
        public static final int colorPrimary = 2131099779;
        public static final int colorPrimary2 = 2131099780;
        public static final int colorPrimaryDark = 2131099781;
        public static final int colorPrimaryLight = 2131099782;
        public static final int color_accent = 2131099783;
        public static final int color_primary = 2131099784;
        public static final int deepPurple_100 = 2131099796;
        public static final int deepPurple_200 = 2131099797;
        public static final int deepPurple_300 = 2131099798;
        public static final int deepPurple_400 = 2131099799;
        public static final int deepPurple_50 = 2131099800;
        public static final int deepPurple_500 = 2131099801;
        public static final int deepPurple_600 = 2131099802;
        public static final int deepPurple_700 = 2131099803;
        public static final int deepPurple_800 = 2131099804;
        public static final int deepPurple_900 = 2131099805;
        public static final int deepPurple_A100 = 2131099806;
        public static final int deepPurple_A200 = 2131099807;
        public static final int deepPurple_A400 = 2131099808;
        public static final int deepPurple_A700 = 2131099809;
        public static final int divider = 2131099852;
        public static final int error = 2131099853;
        public static final int error_background = 2131099854;
        public static final int error_container = 2131099857;
        public static final int error_text = 2131099858;
        public static final int glass_background = 2131099861;
        public static final int glass_stroke = 2131099862;
        public static final int gray = 2131099863;
        public static final int grayLight = 2131099864;
        public static final int gray_dark = 2131099865;
        public static final int grey_100 = 2131099866;
        public static final int grey_200 = 2131099867;
        public static final int grey_300 = 2131099868;
        public static final int grey_400 = 2131099869;
        public static final int grey_50 = 2131099870;
        public static final int grey_500 = 2131099871;
        public static final int grey_600 = 2131099872;
        public static final int grey_700 = 2131099873;
        public static final int grey_800 = 2131099874;
        public static final int grey_900 = 2131099875;
        public static final int ic_launcher_background = 2131099878;
        public static final int image_overlay = 2131099879;
        public static final int indicator_inactive = 2131099880;
        public static final int indigo_100 = 2131099881;
        public static final int indigo_200 = 2131099882;
        public static final int indigo_300 = 2131099883;
        public static final int indigo_400 = 2131099884;
        public static final int indigo_50 = 2131099885;
        public static final int indigo_500 = 2131099886;
        public static final int indigo_600 = 2131099887;
        public static final int indigo_700 = 2131099888;
        public static final int indigo_800 = 2131099889;
        public static final int indigo_900 = 2131099890;
        public static final int indigo_A100 = 2131099891;
        public static final int indigo_A200 = 2131099892;
        public static final int indigo_A400 = 2131099893;
        public static final int indigo_A700 = 2131099894;
        public static final int on_error = 2131100552;
        public static final int on_error_container = 2131100553;
        public static final int on_primary = 2131100554;
        public static final int on_primary_container = 2131100555;
        public static final int on_secondary = 2131100556;
        public static final int on_secondary_container = 2131100557;
        public static final int on_surface = 2131100558;
        public static final int on_surface_variant = 2131100559;
        public static final int orange_100 = 2131100560;
        public static final int orange_200 = 2131100561;
        public static final int orange_300 = 2131100562;
        public static final int orange_400 = 2131100563;
        public static final int orange_50 = 2131100564;
        public static final int orange_500 = 2131100565;
        public static final int orange_600 = 2131100566;
        public static final int orange_700 = 2131100567;
        public static final int orange_800 = 2131100568;
        public static final int orange_900 = 2131100569;
        public static final int orange_A100 = 2131100570;
        public static final int orange_A200 = 2131100571;
        public static final int orange_A400 = 2131100572;
        public static final int orange_A700 = 2131100573;
        public static final int outline = 2131100574;
        public static final int outline_variant = 2131100575;
        public static final int pink_100 = 2131100576;
        public static final int pink_200 = 2131100577;
        public static final int pink_300 = 2131100578;
        public static final int pink_400 = 2131100579;
        public static final int pink_50 = 2131100580;
        public static final int pink_500 = 2131100581;
        public static final int pink_600 = 2131100582;
        public static final int pink_700 = 2131100583;
        public static final int pink_800 = 2131100584;
        public static final int pink_900 = 2131100585;
        public static final int pink_A100 = 2131100586;
        public static final int pink_A200 = 2131100587;
        public static final int pink_A400 = 2131100588;
        public static final int pink_A700 = 2131100589;
        public static final int primary = 2131100590;
        public static final int primary_container = 2131100591;
        public static final int primary_dark = 2131100592;
        public static final int progress_track = 2131100601;
        public static final int purple_100 = 2131100602;
        public static final int purple_200 = 2131100603;
        public static final int purple_300 = 2131100604;
        public static final int purple_400 = 2131100605;
        public static final int purple_50 = 2131100606;
        public static final int purple_500 = 2131100607;
        public static final int purple_600 = 2131100608;
        public static final int purple_700 = 2131100609;
        public static final int purple_800 = 2131100610;
        public static final int purple_900 = 2131100611;
        public static final int purple_A100 = 2131100612;
        public static final int purple_A200 = 2131100613;
        public static final int purple_A400 = 2131100614;
        public static final int purple_A700 = 2131100615;
        public static final int red = 2131100616;
        public static final int red_100 = 2131100617;
        public static final int red_200 = 2131100618;
        public static final int red_300 = 2131100619;
        public static final int red_400 = 2131100620;
        public static final int red_50 = 2131100621;
        public static final int red_500 = 2131100622;
        public static final int red_600 = 2131100623;
        public static final int red_700 = 2131100624;
        public static final int red_800 = 2131100625;
        public static final int red_900 = 2131100626;
        public static final int red_A100 = 2131100627;
        public static final int red_A200 = 2131100628;
        public static final int red_A400 = 2131100629;
        public static final int red_A700 = 2131100630;
        public static final int secondary = 2131100633;
        public static final int secondary_container = 2131100634;
        public static final int shimmer_base_color = 2131100639;
        public static final int shimmer_highlight_color = 2131100640;
        public static final int shimmer_placeholder = 2131100641;
        public static final int shimmer_placeholder_2 = 2131100642;
        public static final int surface = 2131100643;
        public static final int surface_container = 2131100644;
        public static final int surface_container_high = 2131100645;
        public static final int surface_container_highest = 2131100646;
        public static final int surface_container_low = 2131100647;
        public static final int surface_dim = 2131100648;
        public static final int teal_200 = 2131100655;
        public static final int teal_700 = 2131100656;
        public static final int textPrimary = 2131100657;
        public static final int textSecondary = 2131100658;
        public static final int text_primary = 2131100659;
        public static final int text_secondary = 2131100660;
        public static final int text_tertiary = 2131100661;
        public static final int transparent = 2131100664;
        public static final int w_b = 2131100665;
        public static final int white = 2131100666;
        public static final int white_30 = 2131100667;
        public static final int white_50 = 2131100668;
        public static final int white_70 = 2131100669;
        public static final int white_alpha_20 = 2131100670;
        public static final int white_alpha_50 = 2131100671;
        public static final int white_alpha_60 = 2131100672;
        public static final int white_alpha_80 = 2131100673;

        private color() {
        }
    }

    public static final class dimen {
        public static final int button_height_48 = 2131165267;
        public static final int corner_radius_12 = 2131165279;
        public static final int corner_radius_4 = 2131165280;
        public static final int corner_radius_8 = 2131165281;
        public static final int corner_radius_large = 2131165282;
        public static final int corner_radius_medium = 2131165283;
        public static final int corner_radius_small = 2131165284;
        public static final int elevation_1 = 2131165336;
        public static final int elevation_2 = 2131165337;
        public static final int elevation_4 = 2131165338;
        public static final int elevation_high = 2131165339;
        public static final int elevation_low = 2131165340;
        public static final int elevation_medium = 2131165341;
        public static final int padding_large = 2131165994;
        public static final int padding_medium = 2131165995;
        public static final int padding_small = 2131165996;
        public static final int size_100 = 2131165997;
        public static final int size_12 = 2131165998;
        public static final int size_120 = 2131165999;
        public static final int size_14 = 2131166000;
        public static final int size_16 = 2131166001;
        public static final int size_18 = 2131166002;
        public static final int size_20 = 2131166003;
        public static final int size_24 = 2131166004;
        public static final int size_32 = 2131166005;
        public static final int size_36 = 2131166006;
        public static final int size_4 = 2131166007;
        public static final int size_48 = 2131166008;
        public static final int size_56 = 2131166009;
        public static final int size_64 = 2131166010;
        public static final int size_8 = 2131166011;
        public static final int space_12 = 2131166012;
        public static final int space_16 = 2131166013;
        public static final int space_24 = 2131166014;
        public static final int space_4 = 2131166015;
        public static final int space_8 = 2131166016;
        public static final int stroke_width_1 = 2131166017;
        public static final int text_10 = 2131166018;
        public static final int text_12 = 2131166019;
        public static final int text_14 = 2131166020;
        public static final int text_16 = 2131166021;
        public static final int text_18 = 2131166022;
        public static final int text_20 = 2131166023;
        public static final int text_24 = 2131166024;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int background_gradient = 2131230845;
        public static final int baseline_account_circle_24 = 2131230846;
        public static final int baseline_android_24 = 2131230847;
        public static final int baseline_games_24 = 2131230848;
        public static final int baseline_groups_24 = 2131230849;
        public static final int baseline_home_24 = 2131230850;
        public static final int baseline_tools_24 = 2131230851;
        public static final int bg_accent_pill = 2131230852;
        public static final int bg_border = 2131230853;
        public static final int bg_card_rounded = 2131230854;
        public static final int bg_header_gradient = 2131230855;
        public static final int bg_search_results = 2131230856;
        public static final int bg_shimmer_circle = 2131230857;
        public static final int bg_shimmer_header = 2131230858;
        public static final int bg_shimmer_pill = 2131230859;
        public static final int bg_shimmer_rounded = 2131230860;
        public static final int bg_with_border = 2131230861;
        public static final int bottom_gradient = 2131230862;
        public static final int chip_background = 2131230872;
        public static final int edittext_background = 2131230897;
        public static final int feature_dot = 2131230898;
        public static final int game_placeholder = 2131230901;
        public static final int gradient_background = 2131230904;
        public static final int ic_admin = 2131230905;
        public static final int ic_age = 2131230906;
        public static final int ic_arrow_back = 2131230907;
        public static final int ic_arrow_down = 2131230909;
        public static final int ic_arrow_left = 2131230910;
        public static final int ic_back = 2131230911;
        public static final int ic_back_arrow = 2131230912;
        public static final int ic_calendar = 2131230913;
        public static final int ic_category = 2131230920;
        public static final int ic_check_circle = 2131230921;
        public static final int ic_clock = 2131230923;
        public static final int ic_coins = 2131230925;
        public static final int ic_crown = 2131230926;
        public static final int ic_download = 2131230927;
        public static final int ic_download_count = 2131230928;
        public static final int ic_email = 2131230929;
        public static final int ic_empty_state = 2131230930;
        public static final int ic_error = 2131230931;
        public static final int ic_expand_more = 2131230932;
        public static final int ic_external_link = 2131230933;
        public static final int ic_eye_closed = 2131230934;
        public static final int ic_file_size = 2131230935;
        public static final int ic_game_info = 2131230936;
        public static final int ic_gamepad = 2131230937;
        public static final int ic_google = 2131230938;
        public static final int ic_info = 2131230939;
        public static final int ic_label = 2131230941;
        public static final int ic_launcher_background = 2131230942;
        public static final int ic_launcher_foreground = 2131230943;
        public static final int ic_level = 2131230944;
        public static final int ic_logo_animated = 2131230945;
        public static final int ic_menu_star = 2131230950;
        public static final int ic_multi_player = 2131230955;
        public static final int ic_offline = 2131230956;
        public static final int ic_online = 2131230957;
        public static final int ic_phone = 2131230961;
        public static final int ic_play = 2131230962;
        public static final int ic_premium = 2131230963;
        public static final int ic_refresh = 2131230964;
        public static final int ic_score = 2131230965;
        public static final int ic_search = 2131230966;
        public static final int ic_send = 2131230968;
        public static final int ic_share = 2131230969;
        public static final int ic_single_player = 2131230970;
        public static final int ic_star = 2131230971;
        public static final int ic_storage = 2131230972;
        public static final int ic_subcategory = 2131230973;
        public static final int ic_trophy = 2131230974;
        public static final int ic_two_player = 2131230975;
        public static final int ic_user = 2131230976;
        public static final int ic_user_reply = 2131230977;
        public static final int image_overlay_gradient = 2131230978;
        public static final int nightwitch = 2131231039;
        public static final int rounded_button = 2131231054;
        public static final int rounded_corner = 2131231055;
        public static final int rounded_image_background = 2131231056;
        public static final int selector_slider_indicator = 2131231057;
        public static final int spinner_background = 2131231058;
        public static final int tab_indicator = 2131231059;
        public static final int text_button_background = 2131231061;
        public static final int toolbar_gradient = 2131231062;
        public static final int vertical_accent_bar = 2131231065;

        private drawable() {
        }
    }

    public static final class font {
        public static final int digi_craft = 2131296256;
        public static final int game_font = 2131296257;
        public static final int iransans = 2131296258;
        public static final int iranyekanwebbold = 2131296259;
        public static final int iranyekanweblight = 2131296260;
        public static final int iranyekanwebregular = 2131296261;

        private font() {
        }
    }

    public static final class id {
        public static final int action_share = 2131361860;
        public static final int backToLoginFromResetTextView = 2131361885;
        public static final int backToLoginTextView = 2131361886;
        public static final int bannerImage = 2131361887;
        public static final int bottomNavigation = 2131361896;
        public static final int btn_feedback = 2131361903;
        public static final int btn_offline_games = 2131361904;
        public static final int btn_retry = 2131361905;
        public static final int btn_retry_error = 2131361906;
        public static final int btn_subscrip = 2131361907;
        public static final int btn_website = 2131361908;
        public static final int cancelButton = 2131361912;
        public static final int categoryIcon = 2131361915;
        public static final int categoryLayout = 2131361916;
        public static final int categoryName = 2131361917;
        public static final int categoryRecyclerView = 2131361918;
        public static final int coinsTextView = 2131361936;
        public static final int confirmPasswordEditText = 2131361939;
        public static final int content_container = 2131361945;
        public static final int descriptionText = 2131361964;
        public static final int discountCodeTextView = 2131361977;
        public static final int discountDetailsTextView = 2131361978;
        public static final int downloadProgressBar = 2131361980;
        public static final int emailTextView = 2131361998;
        public static final int errorCard = 2131362004;
        public static final int errorLayout = 2131362005;
        public static final int errorMessage = 2131362006;
        public static final int errorTextView = 2131362007;
        public static final int error_container = 2131362008;
        public static final int error_message = 2131362009;
        public static final int expandDescription = 2131362012;
        public static final int expiryDateTextView = 2131362015;
        public static final int explanations = 2131362016;
        public static final int featuresLayout = 2131362018;
        public static final int forgotPasswordForm = 2131362036;
        public static final int forgotPasswordTextView = 2131362037;
        public static final int forgotPhoneEditText = 2131362038;
        public static final int fragment_container = 2131362039;
        public static final int gameCategory = 2131362043;
        public static final int gameDescription = 2131362044;
        public static final int gameImage = 2131362045;
        public static final int gameImageContainer = 2131362046;
        public static final int gameName = 2131362047;
        public static final int gameRatingText = 2131362048;
        public static final int gameRatingText2 = 2131362049;
        public static final int gameSize = 2131362050;
        public static final int gameSubCategory = 2131362051;
        public static final int gamesRecyclerView = 2131362052;
        public static final int googleSignInButton = 2131362057;
        public static final int guestLogin = 2131362063;
        public static final int img_game = 2131362080;
        public static final int installButton = 2131362085;
        public static final int installsCount = 2131362086;
        public static final int internetStatusIcon = 2131362087;
        public static final int levelTextView = 2131362101;
        public static final int loadingLayout = 2131362108;
        public static final int loginButton = 2131362109;
        public static final int loginForm = 2131362110;
        public static final int loginTextView = 2131362111;
        public static final int moreButton = 2131362149;
        public static final int multiPlayerButton = 2131362174;
        public static final int nav_games = 2131362176;
        public static final int nav_home = 2131362177;
        public static final int nav_profile = 2131362178;
        public static final int nav_tools = 2131362179;
        public static final int newPasswordEditText = 2131362190;
        public static final int offlineGamesButton = 2131362200;
        public static final int offlineRecyclerView = 2131362201;
        public static final int offline_container = 2131362202;
        public static final int offline_message = 2131362203;
        public static final int otpEditText = 2131362220;
        public static final int otpForm = 2131362221;
        public static final int passwordEditText = 2131362231;
        public static final int phoneEditText = 2131362237;
        public static final int phoneTextView = 2131362238;
        public static final int playIcon = 2131362240;
        public static final int progressBar = 2131362245;
        public static final int progressText = 2131362246;
        public static final int purchaseDateTextView = 2131362249;
        public static final int recyclerView = 2131362254;
        public static final int registerButton = 2131362255;
        public static final int registerForm = 2131362256;
        public static final int repliesContainer = 2131362257;
        public static final int replyComment = 2131362258;
        public static final int replyDate = 2131362259;
        public static final int replyUserIcon = 2131362260;
        public static final int replyUsername = 2131362261;
        public static final int resendOtpButton = 2131362263;
        public static final int resetPasswordButton = 2131362264;
        public static final int resetPasswordForm = 2131362265;
        public static final int retryButton = 2131362267;
        public static final int reviewComment = 2131362270;
        public static final int reviewDate = 2131362271;
        public static final int reviewInput = 2131362272;
        public static final int reviewRating = 2131362273;
        public static final int reviewUserIcon = 2131362274;
        public static final int reviewUsername = 2131362275;
        public static final int reviewsRecyclerView = 2131362276;
        public static final int rl_support = 2131362282;
        public static final int runButton = 2131362285;
        public static final int scoreTextView = 2131362290;
        public static final int screenshotsRecyclerView = 2131362292;
        public static final int search_edit_text = 2131362303;
        public static final int search_empty_text = 2131362304;
        public static final int search_progress = 2131362308;
        public static final int search_results_recycler_view = 2131362309;
        public static final int seeMoreButton = 2131362312;
        public static final int sendOtpButton = 2131362316;
        public static final int shimmerLayout = 2131362319;
        public static final int shimmer_layout = 2131362320;
        public static final int signupTextView = 2131362325;
        public static final int singlePlayerButton = 2131362327;
        public static final int siysatTextView = 2131362328;
        public static final int slider_container = 2131362332;
        public static final int slider_indicators = 2131362333;
        public static final int slider_view_pager = 2131362334;
        public static final int submitReviewButton = 2131362361;
        public static final int subscribeButton = 2131362363;
        public static final int subscriptionDurationSpinner = 2131362364;
        public static final int subscriptionLevelTextView = 2131362365;
        public static final int subscriptionTypeSpinner = 2131362366;
        public static final int swipe_refresh = 2131362368;
        public static final int titleText = 2131362404;
        public static final int titleTextView = 2131362405;
        public static final int toolbar = 2131362408;
        public static final int toolbar_offline = 2131362409;
        public static final int top_games_container = 2131362412;
        public static final int top_games_recycler_view = 2131362413;
        public static final int trophiesTextView = 2131362427;
        public static final int tv_category = 2131362428;
        public static final int tv_name = 2131362429;
        public static final int twoPlayerButton = 2131362430;
        public static final int userRatingBar = 2131362436;
        public static final int usernameEditText = 2131362437;
        public static final int usernameTextView = 2131362438;
        public static final int verifyOtpButton = 2131362439;
        public static final int webView = 2131362451;
        public static final int webView_p = 2131362452;
        public static final int webview = 2131362453;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_game_details = 2131558429;
        public static final int activity_game_panel = 2131558430;
        public static final int activity_login = 2131558431;
        public static final int activity_main = 2131558432;
        public static final int activity_offline_game_play = 2131558433;
        public static final int activity_offline_games = 2131558434;
        public static final int activity_privacy_policy = 2131558435;
        public static final int activity_purchas = 2131558436;
        public static final int activity_register = 2131558437;
        public static final int activity_subscription = 2131558438;
        public static final int activity_webview = 2131558439;
        public static final int activity_welcome = 2131558440;
        public static final int dialog_download_progress = 2131558458;
        public static final int dialog_loading = 2131558459;
        public static final int fragment_all_games = 2131558461;
        public static final int fragment_games = 2131558462;
        public static final int fragment_home = 2131558463;
        public static final int fragment_profile = 2131558464;
        public static final int fragment_tools = 2131558465;
        public static final int item_category_horizontal = 2131558468;
        public static final int item_category_shimmer = 2131558469;
        public static final int item_discount = 2131558470;
        public static final int item_game = 2131558471;
        public static final int item_game_horizontal = 2131558472;
        public static final int item_game_offline = 2131558473;
        public static final int item_game_shimmer = 2131558474;
        public static final int item_reply = 2131558475;
        public static final int item_review = 2131558476;
        public static final int item_screenshot = 2131558477;
        public static final int item_search_result = 2131558478;
        public static final int item_shimmer_game = 2131558479;
        public static final int item_slider = 2131558480;
        public static final int item_top_game = 2131558481;
        public static final int layout_shimmer_home = 2131558482;

        private layout() {
        }
    }

    public static final class menu {
        public static final int bottom_navigation_menu = 2131689472;
        public static final int game_details_menu = 2131689473;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131755008;
        public static final int ic_launcher_foreground = 2131755009;
        public static final int ic_launcher_round = 2131755010;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_logo = 2131951646;
        public static final int app_name = 2131951647;
        public static final int category_label = 2131951662;
        public static final int check_internet = 2131951666;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131951668;
        public static final int com_google_firebase_crashlytics_version_control_info = 2131951669;
        public static final int description_label = 2131951690;
        public static final int description_title = 2131951691;
        public static final int download_offline = 2131951694;
        public static final int features_label = 2131951702;
        public static final int features_title = 2131951703;
        public static final int game_description = 2131951711;
        public static final int game_image_desc = 2131951712;
        public static final int game_image_description = 2131951713;
        public static final int game_name = 2131951714;
        public static final int game_name_default = 2131951715;
        public static final int game_subcategory = 2131951716;
        public static final int gcm_defaultSenderId = 2131951717;
        public static final int google_api_key = 2131951721;
        public static final int google_app_id = 2131951722;
        public static final int google_client_id = 2131951723;
        public static final int google_crash_reporting_api_key = 2131951724;
        public static final int google_storage_bucket = 2131951725;
        public static final int installs_label = 2131951728;
        public static final int long_description = 2131951730;
        public static final int more = 2131951769;
        public static final int no_slider_items = 2131951832;
        public static final int no_top_games = 2131951833;
        public static final int offline_games = 2131951834;
        public static final int parse_error = 2131951835;
        public static final int project_id = 2131951841;
        public static final int purchase_error = 2131951842;
        public static final int rate_review_label = 2131951843;
        public static final int rating_label = 2131951844;
        public static final int rating_review_title = 2131951845;
        public static final int read_more = 2131951846;
        public static final int retry = 2131951847;
        public static final int review_hint = 2131951848;
        public static final int run_game = 2131951849;
        public static final int screenshots_label = 2131951850;
        public static final int screenshots_title = 2131951851;
        public static final int server_error = 2131951856;
        public static final int short_description_default = 2131951857;
        public static final int size_label = 2131951860;
        public static final int subcategory_default = 2131951862;
        public static final int submit_review = 2131951863;
        public static final int tap_to_rate = 2131951864;
        public static final int title_activity_test_goolge = 2131951865;
        public static final int top_games = 2131951866;
        public static final int user_reviews_label = 2131951867;
        public static final int user_reviews_title = 2131951868;
        public static final int visit_website = 2131951869;
        public static final int welcome_subtitle = 2131951870;
        public static final int welcome_title = 2131951871;
        public static final int write_review_hint = 2131951872;
        public static final int write_review_placeholder = 2131951873;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_Talmetia = 2132017703;
        public static final int Theme_PlayBox = 2132017782;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132148224;
        public static final int data_extraction_rules = 2132148225;

        private xml() {
        }
    }

    private R() {
    }
}
