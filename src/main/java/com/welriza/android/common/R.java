package com.welriza.android.common;

public final class R {
    public static final class anim {
        public static final int dialog_alpha = 0x7f040003;
        public static final int dialog_in = 0x7f040004;
        public static final int dialog_out = 0x7f040005;
        public static final int imgframe = 0x7f040006;
        public static final int slide_in_from_bottom = 0x7f040008;
        public static final int slide_in_from_top = 0x7f040009;
        public static final int slide_out_to_bottom = 0x7f04000a;
        public static final int slide_out_to_top = 0x7f04000b;
        public static final int slidein_down_fast = 0x7f04000c;
        public static final int slidein_down_slow = 0x7f04000d;
        public static final int slidein_up_fast = 0x7f04000e;
        public static final int slidein_up_slow = 0x7f04000f;
        public static final int slideout_down_fast = 0x7f040010;
        public static final int slideout_down_slow = 0x7f040011;
        public static final int slideout_up_fast = 0x7f040012;
        public static final int slideout_up_slow = 0x7f040013;
    }
    public static final class attr {
        /** 柱子
         */
        public static final int abstractWheelViewStyle = 0x7f010044;
        public static final int bb_icon_left = 0x7f010014;
        public static final int bb_icon_right = 0x7f010015;
        public static final int bb_roundedCorners = 0x7f010016;
        public static final int bb_text_alignment = 0x7f010017;
        public static final int bb_size = 0x7f010018;
        public static final int bb_text_gravity = 0x7f010019;
        public static final int bb_type = 0x7f010013;
        public static final int bct_image = 0x7f010022;
        public static final int bct_minimal = 0x7f010024;
        public static final int bct_size = 0x7f010023;
        public static final int be_roundedCorners = 0x7f01001b;
        public static final int be_state = 0x7f01001c;
        public static final int bt_height = 0x7f010020;
        public static final int bt_image = 0x7f01001e;
        public static final int bt_inside_padding = 0x7f010021;
        public static final int bt_roundedCorners = 0x7f01001d;
        public static final int bt_width = 0x7f01001f;
        public static final int datas = 0x7f01002c;
        public static final int dividerColor = 0x7f010030;
        public static final int dividerPadding = 0x7f010033;
        public static final int dropRefresh = 0x7f010025;
        public static final int enableSelect = 0x7f010029;
        public static final int fa_icon = 0x7f01001a;
        public static final int indicatorColor = 0x7f01002e;
        public static final int indicatorHeight = 0x7f010031;
        public static final int interceptAllMoveEvents = 0x7f010045;
        /** 柱子可视参数
         */
        public static final int isAllVisible = 0x7f01003a;
        public static final int isCyclic = 0x7f010041;
        public static final int itemOffsetPercent = 0x7f01003b;
        public static final int itemsDimmedAlpha = 0x7f010040;
        public static final int itemsPadding = 0x7f01003c;
        public static final int loadMore = 0x7f010026;
        public static final int loadMoreLimit = 0x7f010028;
        public static final int loadMoreMode = 0x7f010027;
        public static final int ptrAdapterViewBackground = 0x7f010010;
        /** 动画
         */
        public static final int ptrAnimationStyle = 0x7f01000c;
        public static final int ptrDrawable = 0x7f010006;
        public static final int ptrDrawableBottom = 0x7f010012;
        public static final int ptrDrawableEnd = 0x7f010008;
        public static final int ptrDrawableStart = 0x7f010007;
        public static final int ptrDrawableTop = 0x7f010011;
        /** header/footer背景
         */
        public static final int ptrHeaderBackground = 0x7f010001;
        /** header/footer字体颜色
         */
        public static final int ptrHeaderSubTextColor = 0x7f010003;
        public static final int ptrHeaderTextAppearance = 0x7f01000a;
        /** header/footer字体颜色
         */
        public static final int ptrHeaderTextColor = 0x7f010002;
        /** 功能
         */
        public static final int ptrListViewExtrasEnabled = 0x7f01000e;
        public static final int ptrMode = 0x7f010004;
        public static final int ptrOverScroll = 0x7f010009;
        public static final int ptrRefreshableViewBackground = 0x7f010000;
        public static final int ptrRotateDrawableWhilePulling = 0x7f01000f;
        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01000d;
        public static final int ptrShowIndicator = 0x7f010005;
        public static final int ptrSubHeaderTextAppearance = 0x7f01000b;
        public static final int right_width = 0x7f01002d;
        public static final int scrollOffset = 0x7f010035;
        public static final int selectionDivider = 0x7f01003f;
        public static final int selectionDividerActiveAlpha = 0x7f01003e;
        public static final int selectionDividerDimmedAlpha = 0x7f01003d;
        public static final int selectionDividerHeight = 0x7f010042;
        public static final int selectionDividerWidth = 0x7f010043;
        public static final int shouldExpand = 0x7f010037;
        public static final int singleSelect = 0x7f01002a;
        public static final int tabBackground = 0x7f010036;
        public static final int tabPaddingLeftRight = 0x7f010034;
        public static final int textAllCaps = 0x7f010038;
        public static final int triggerSelect = 0x7f01002b;
        public static final int underlineColor = 0x7f01002f;
        public static final int underlineHeight = 0x7f010032;
        public static final int visibleItems = 0x7f010039;
    }
    public static final class color {
        public static final int bbutton_danger = 0x7f090017;
        public static final int bbutton_danger_disabled = 0x7f09001b;
        public static final int bbutton_danger_disabled_edge = 0x7f09001c;
        public static final int bbutton_danger_edge = 0x7f090018;
        public static final int bbutton_danger_pressed = 0x7f090019;
        public static final int bbutton_danger_pressed_edge = 0x7f09001a;
        public static final int bbutton_default = 0x7f09002f;
        public static final int bbutton_default_disabled = 0x7f090033;
        public static final int bbutton_default_disabled_edge = 0x7f090034;
        public static final int bbutton_default_edge = 0x7f090030;
        public static final int bbutton_default_pressed = 0x7f090031;
        public static final int bbutton_default_pressed_edge = 0x7f090032;
        public static final int bbutton_edittext_border = 0x7f09000f;
        public static final int bbutton_edittext_disabled = 0x7f090010;
        public static final int bbutton_info = 0x7f090029;
        public static final int bbutton_info_disabled = 0x7f09002d;
        public static final int bbutton_info_disabled_edge = 0x7f09002e;
        public static final int bbutton_info_edge = 0x7f09002a;
        public static final int bbutton_info_pressed = 0x7f09002b;
        public static final int bbutton_info_pressed_edge = 0x7f09002c;
        public static final int bbutton_inverse = 0x7f090035;
        public static final int bbutton_inverse_disabled = 0x7f090039;
        public static final int bbutton_inverse_disabled_edge = 0x7f09003a;
        public static final int bbutton_inverse_edge = 0x7f090036;
        public static final int bbutton_inverse_pressed = 0x7f090037;
        public static final int bbutton_inverse_pressed_edge = 0x7f090038;
        public static final int bbutton_primary = 0x7f090011;
        public static final int bbutton_primary_disabled = 0x7f090015;
        public static final int bbutton_primary_disabled_edge = 0x7f090016;
        public static final int bbutton_primary_edge = 0x7f090012;
        public static final int bbutton_primary_pressed = 0x7f090013;
        public static final int bbutton_primary_pressed_edge = 0x7f090014;
        public static final int bbutton_success = 0x7f09001d;
        public static final int bbutton_success_disabled = 0x7f090021;
        public static final int bbutton_success_disabled_edge = 0x7f090022;
        public static final int bbutton_success_edge = 0x7f09001e;
        public static final int bbutton_success_pressed = 0x7f09001f;
        public static final int bbutton_success_pressed_edge = 0x7f090020;
        public static final int bbutton_warning = 0x7f090023;
        public static final int bbutton_warning_disabled = 0x7f090027;
        public static final int bbutton_warning_disabled_edge = 0x7f090028;
        public static final int bbutton_warning_edge = 0x7f090024;
        public static final int bbutton_warning_pressed = 0x7f090025;
        public static final int bbutton_warning_pressed_edge = 0x7f090026;
        public static final int black = 0x7f09000e;
        public static final int bthumbnail_background = 0x7f09003b;
        public static final int bthumbnail_border = 0x7f09003d;
        public static final int bthumbnail_font = 0x7f09003e;
        public static final int bthumbnail_placeholder = 0x7f09003c;
        public static final int dialogBackgroup = 0x7f090041;
        public static final int gray = 0x7f09003f;
        public static final int theme_bg = 0x7f09004a;
        public static final int theme_border = 0x7f09004b;
        public static final int theme_border_dark = 0x7f09004c;
        public static final int theme_font = 0x7f09004d;
        public static final int theme_font_default = 0x7f090055;
        public static final int theme_font_gray = 0x7f09004e;
        public static final int theme_font_gray2 = 0x7f09004f;
        public static final int theme_font_green = 0x7f090053;
        public static final int theme_font_light = 0x7f090052;
        public static final int theme_font_thin1 = 0x7f090050;
        public static final int theme_font_thin2 = 0x7f090051;
        public static final int theme_font_thin3 = 0x7f090056;
        public static final int theme_font_thin4 = 0x7f090057;
        public static final int theme_light = 0x7f090043;
        public static final int theme_light_dark = 0x7f090044;
        public static final int theme_light_gray = 0x7f090045;
        public static final int theme_light_green = 0x7f090054;
        public static final int theme_light_main = 0x7f090048;
        public static final int theme_light_thin = 0x7f090046;
        public static final int theme_light_yellow = 0x7f090058;
        public static final int theme_main = 0x7f090042;
        public static final int theme_secondary = 0x7f090049;
        public static final int theme_start_yellow = 0x7f090047;
        public static final int translucence = 0x7f090040;
        public static final int white = 0x7f09000d;
    }
    public static final class dimen {
        /** Default screen margins.
         */
        public static final int activity_horizontal_margin = 0x7f060000;
        public static final int activity_vertical_margin = 0x7f060001;
        public static final int indicator_corner_radius = 0x7f060003;
        public static final int indicator_internal_padding = 0x7f060004;
        public static final int indicator_right_padding = 0x7f060002;
        public static final int bbuton_rounded_corner_radius = 0x7f060007;
        public static final int bthumbnail_rounded_corner_radius = 0x7f060008;
        public static final int cmp_list_footer_button_height = 0x7f06000e;
        public static final int cmp_list_footer_button_margin_left = 0x7f06000f;
        public static final int cmp_list_header_release_min_distance = 0x7f06000d;
        public static final int header_footer_left_right_padding = 0x7f060005;
        public static final int header_footer_top_bottom_padding = 0x7f060006;
        public static final int padding_large = 0x7f06000c;
        public static final int padding_medium = 0x7f06000b;
        public static final int padding_micro = 0x7f060009;
        public static final int padding_small = 0x7f06000a;
        /** theme resources
         */
        public static final int theme_h1 = 0x7f060010;
        public static final int theme_h2 = 0x7f060011;
        public static final int theme_h3 = 0x7f060012;
        public static final int theme_h4 = 0x7f060013;
        public static final int theme_h5 = 0x7f060014;
    }
    public static final class drawable {
        public static final int bbuton_danger = 0x7f020077;
        public static final int bbuton_danger_rounded = 0x7f020078;
        public static final int bbuton_default = 0x7f020079;
        public static final int bbuton_default_rounded = 0x7f02007a;
        public static final int bbuton_info = 0x7f02007b;
        public static final int bbuton_info_rounded = 0x7f02007c;
        public static final int bbuton_inverse = 0x7f02007d;
        public static final int bbuton_inverse_rounded = 0x7f02007e;
        public static final int bbuton_primary = 0x7f02007f;
        public static final int bbuton_primary_rounded = 0x7f020080;
        public static final int bbuton_success = 0x7f020081;
        public static final int bbuton_success_rounded = 0x7f020082;
        public static final int bbuton_warning = 0x7f020084;
        public static final int bbuton_warning_rounded = 0x7f020085;
        public static final int bthumbnail_container_rounded = 0x7f02008d;
        public static final int bthumbnail_container_square = 0x7f02008e;
        public static final int bthumbnail_placeholder_default = 0x7f02008f;
        public static final int com_widget_pinylist_sidebar = 0x7f0200c4;
        public static final int com_widget_tab = 0x7f0200c5;
        public static final int com_widget_wheel_bg_hor = 0x7f0200c6;
        public static final int com_widget_wheel_bg_ver = 0x7f0200c7;
        public static final int com_widget_wheel_val = 0x7f0200c8;
        public static final int default_ptr_flip = 0x7f0200ce;
        public static final int default_ptr_rotate = 0x7f0200cf;
        public static final int edittext_background = 0x7f0200d2;
        public static final int edittext_background_danger = 0x7f0200d3;
        public static final int edittext_background_rounded = 0x7f0200d4;
        public static final int edittext_background_rounded_danger = 0x7f0200d5;
        public static final int edittext_background_rounded_success = 0x7f0200d6;
        public static final int edittext_background_rounded_warning = 0x7f0200d7;
        public static final int edittext_background_success = 0x7f0200d8;
        public static final int edittext_background_warning = 0x7f0200d9;
        public static final int ic_launcher = 0x7f020101;
        public static final int indicator_arrow = 0x7f020123;
        public static final int indicator_bg_bottom = 0x7f020124;
        public static final int indicator_bg_top = 0x7f020125;
        public static final int pic_one = 0x7f020185;
        public static final int pic_two = 0x7f020186;
        public static final int text_theme1 = 0x7f0201cf;
        public static final int thumbnail_circle = 0x7f0201d2;
        public static final int thumbnail_circle_container = 0x7f0201d3;
        public static final int thumbnail_circle_minimal = 0x7f0201d4;
        public static final int view_theme0 = 0x7f0201db;
        public static final int view_theme1 = 0x7f0201dc;
        public static final int view_theme2 = 0x7f0201dd;
        public static final int view_theme3 = 0x7f0201de;
        public static final int view_theme4 = 0x7f0201df;
        public static final int view_theme_border1 = 0x7f0201e0;
    }
    public static final class id {
        /** 菜单id
         */
        public static final int action_settings = 0x7f0a0561;
        public static final int auto = 0x7f0a001d;
        public static final int back_view = 0x7f0a007a;
        public static final int both = 0x7f0a0014;
        public static final int disabled = 0x7f0a0015;
        public static final int manualOnly = 0x7f0a0016;
        public static final int pullDownFromTop = 0x7f0a0017;
        public static final int pullFromEnd = 0x7f0a0018;
        public static final int pullFromStart = 0x7f0a0019;
        public static final int pullUpFromBottom = 0x7f0a001a;
        public static final int rotate = 0x7f0a001c;
        public static final int flip = 0x7f0a001b;
        public static final int manual = 0x7f0a001e;
        public static final int scrollview = 0x7f0a000c;
        public static final int webview = 0x7f0a000b;
        public static final int gridview = 0x7f0a000a;
        public static final int image = 0x7f0a005a;
        public static final int title = 0x7f0a0053;
        public static final int group = 0x7f0a0078;
        public static final int icon = 0x7f0a0079;
        /** 内容
         */
        public static final int container = 0x7f0a0061;
        public static final int dimensionsLabel = 0x7f0a0063;
        public static final int placeholder = 0x7f0a0062;
        public static final int layout = 0x7f0a005c;
        public static final int lblLeft = 0x7f0a005d;
        public static final int lblMiddle = 0x7f0a005e;
        public static final int lblRight = 0x7f0a005f;
        public static final int txtText = 0x7f0a0060;
        public static final int lblTitle = 0x7f0a0390;
        public static final int lblSubTitle = 0x7f0a0391;
        public static final int lblColA = 0x7f0a0392;
        public static final int lblColB = 0x7f0a0393;
        public static final int pull_to_refresh_image = 0x7f0a0382;
        public static final int pull_to_refresh_progress = 0x7f0a0383;
        public static final int pull_to_refresh_text = 0x7f0a0384;
        public static final int pull_to_refresh_sub_text = 0x7f0a0385;
        public static final int lblText = 0x7f0a012d;
        public static final int fl_inner = 0x7f0a0381;
        public static final int grid = 0x7f0a007c;
        public static final int context = 0x7f0a007b;
        public static final int com_loading_img = 0x7f0a0075;
        public static final int com_loading_text = 0x7f0a0076;
        public static final int com_widget_pinylist_topbar = 0x7f0a007d;
        public static final int com_widget_pinylist_topbar_text = 0x7f0a007e;
        public static final int mask_img = 0x7f0a00c2;
        public static final int mask_text = 0x7f0a00c3;
        public static final int dialog_background = 0x7f0a00e3;
        public static final int dialog_layout = 0x7f0a00e4;
    }
    public static final class layout {
        public static final int bootstrap_button = 0x7f03001b;
        public static final int bootstrap_button_fill = 0x7f03001c;
        public static final int bootstrap_edit_text = 0x7f03001d;
        public static final int bootstrap_thumbnail = 0x7f03001e;
        public static final int bootstrap_thumbnail_circle = 0x7f03001f;
        public static final int cmp_list_emptyview = 0x7f030021;
        public static final int com_mask = 0x7f030026;
        public static final int com_widget_hot_item = 0x7f03002b;
        public static final int com_widget_group_list_item = 0x7f030029;
        public static final int com_widget_group_list_item48h = 0x7f03002a;
        public static final int com_widget_list_item = 0x7f03002c;
        public static final int com_widget_list_item48 = 0x7f03002d;
        public static final int com_widget_list_item48h = 0x7f03002e;
        public static final int com_widget_list_item72 = 0x7f03002f;
        public static final int com_widget_list_item72h = 0x7f030030;
        public static final int com_widget_pinylist_item = 0x7f030031;
        public static final int com_widget_pinylist_item_smaller = 0x7f030032;
        public static final int com_widget_pinylist_topbar = 0x7f030033;
        public static final int dialog_view = 0x7f030054;
        public static final int common_imgmask = 0x7f030049;
        public static final int font_awesome_text = 0x7f03005f;
        public static final int pull_to_refresh_header_horizontal = 0x7f0300c2;
        public static final int pull_to_refresh_header_vertical = 0x7f0300c3;
        public static final int pull_to_refresh_header_vertical_theme1 = 0x7f0300c4;
        public static final int row_title = 0x7f0300c7;
        public static final int row_title_and_subtitle = 0x7f0300c8;
        public static final int row_two_columns = 0x7f0300c9;
        public static final int widget_list_emptyview = 0x7f030137;
    }
    public static final class menu {
        public static final int main = 0x7f0e0001;
    }
    public static final class string {
        /** Application name
         */
        public static final int app_name = 0x7f070000;
        public static final int hello_world = 0x7f070002;
        public static final int action_settings = 0x7f070001;
        /**  Pull to Refresh
         */
        public static final int pull_to_refresh_pull_label = 0x7f07000d;
        public static final int pull_to_refresh_release_label = 0x7f07000e;
        public static final int pull_to_refresh_refreshing_label = 0x7f07000f;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f070010;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f070011;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f070012;
        public static final int cmp_list_header_default = 0x7f070013;
        public static final int cmp_list_header_drop_begin = 0x7f070014;
        public static final int cmp_list_header_drop_end = 0x7f070015;
        public static final int cmp_list_header_droping = 0x7f070016;
        public static final int cmp_list_footer_default_text = 0x7f070017;
        public static final int cmp_list_footer_loading_text = 0x7f070018;
        public static final int cmp_list_footer_no_more_text = 0x7f070019;
        public static final int widget_pull2refresh_list_first_loading = 0x7f07001a;
        public static final int widget_pull2refresh_list_nodata = 0x7f07001b;
        public static final int widget_pull2refresh_list_error = 0x7f07001c;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
        public static final int cmp_list_header_progressbar = 0x7f080002;
        public static final int cmp_list_header_text_1 = 0x7f080003;
        public static final int cmp_list_header_text_2 = 0x7f080004;
        public static final int cmp_list_footer_font_style = 0x7f080005;
        public static final int common_widget_MyPopupWin_SlideInUp = 0x7f080006;
        public static final int common_widget_MyPopupWin_SlideInDown = 0x7f080007;
        public static final int common_widget_Mask = 0x7f080008;
        public static final int common_widget_imgMask = 0x7f080009;
        public static final int DialogAnimation = 0x7f08000a;
    }
    public static final class styleable {
        /** 柱子属性
         */
        public static final int[] AbstractWheelView = { 0x7f010039,0x7f01003a,0x7f01003b,0x7f01003c,0x7f01003d,0x7f01003e,0x7f01003f,0x7f010040,0x7f010041 };
        /**  Attributes that can be used with a AbstractWheelView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AbstractWheelView_isAllVisible com.welriza.android.common:isAllVisible}</code></td><td> 柱子可视参数</td></tr>
           <tr><td><code>{@link #AbstractWheelView_isCyclic com.welriza.android.common:isCyclic}</code></td><td></td></tr>
           <tr><td><code>{@link #AbstractWheelView_itemOffsetPercent com.welriza.android.common:itemOffsetPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #AbstractWheelView_itemsDimmedAlpha com.welriza.android.common:itemsDimmedAlpha}</code></td><td></td></tr>
           <tr><td><code>{@link #AbstractWheelView_itemsPadding com.welriza.android.common:itemsPadding}</code></td><td></td></tr>
           <tr><td><code>{@link #AbstractWheelView_selectionDivider com.welriza.android.common:selectionDivider}</code></td><td></td></tr>
           <tr><td><code>{@link #AbstractWheelView_selectionDividerActiveAlpha com.welriza.android.common:selectionDividerActiveAlpha}</code></td><td></td></tr>
           <tr><td><code>{@link #AbstractWheelView_selectionDividerDimmedAlpha com.welriza.android.common:selectionDividerDimmedAlpha}</code></td><td></td></tr>
           <tr><td><code>{@link #AbstractWheelView_visibleItems com.welriza.android.common:visibleItems}</code></td><td></td></tr>
           </table>
           @see #AbstractWheelView_isAllVisible
           @see #AbstractWheelView_isCyclic
           @see #AbstractWheelView_itemOffsetPercent
           @see #AbstractWheelView_itemsDimmedAlpha
           @see #AbstractWheelView_itemsPadding
           @see #AbstractWheelView_selectionDivider
           @see #AbstractWheelView_selectionDividerActiveAlpha
           @see #AbstractWheelView_selectionDividerDimmedAlpha
           @see #AbstractWheelView_visibleItems
         */
        public static final int AbstractWheelView_isAllVisible = 1;
        public static final int AbstractWheelView_isCyclic = 8;
        public static final int AbstractWheelView_itemOffsetPercent = 2;
        public static final int AbstractWheelView_itemsDimmedAlpha = 7;
        public static final int AbstractWheelView_itemsPadding = 3;
        public static final int AbstractWheelView_selectionDivider = 6;
        public static final int AbstractWheelView_selectionDividerActiveAlpha = 5;
        public static final int AbstractWheelView_selectionDividerDimmedAlpha = 4;
        public static final int AbstractWheelView_visibleItems = 0;
        public static final int[] BootstrapButton = { 0x0101000e,0x01010095,0x010100f4,0x0101014f,0x7f010013,0x7f010014,0x7f010015,0x7f010016,0x7f010017,0x7f010018,0x7f010019 };
        /**  Attributes that can be used with a Bootstrap Button.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #BootstrapButton_android_enabled android:enabled}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapButton_android_layout_width android:layout_width}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapButton_android_text android:text}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapButton_android_textSize android:textSize}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapButton_bb_icon_left com.welriza.android.common:bb_icon_left}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapButton_bb_icon_right com.welriza.android.common:bb_icon_right}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapButton_bb_roundedCorners com.welriza.android.common:bb_roundedCorners}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapButton_bb_size com.welriza.android.common:bb_size}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapButton_bb_text_alignment com.welriza.android.common:bb_text_alignment}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapButton_bb_text_gravity com.welriza.android.common:bb_text_gravity}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapButton_bb_type com.welriza.android.common:bb_type}</code></td><td></td></tr>
           </table>
           @see #BootstrapButton_android_enabled
           @see #BootstrapButton_android_layout_width
           @see #BootstrapButton_android_text
           @see #BootstrapButton_android_textSize
           @see #BootstrapButton_bb_icon_left
           @see #BootstrapButton_bb_icon_right
           @see #BootstrapButton_bb_roundedCorners
           @see #BootstrapButton_bb_size
           @see #BootstrapButton_bb_text_alignment
           @see #BootstrapButton_bb_text_gravity
           @see #BootstrapButton_bb_type
         */
        public static final int BootstrapButton_android_enabled = 0;
        public static final int BootstrapButton_android_layout_width = 2;
        public static final int BootstrapButton_android_text = 3;
        public static final int BootstrapButton_android_textSize = 1;
        public static final int BootstrapButton_bb_icon_left = 5;
        public static final int BootstrapButton_bb_icon_right = 6;
        public static final int BootstrapButton_bb_roundedCorners = 7;
        public static final int BootstrapButton_bb_size = 9;
        public static final int BootstrapButton_bb_text_alignment = 8;
        public static final int BootstrapButton_bb_text_gravity = 10;
        public static final int BootstrapButton_bb_type = 4;
        /** Attributes that can be used with a BootstrapCircleThumbnail.
            <p>Includes the following attributes:</p>
            <table>
            <colgroup align="left" />
            <colgroup align="left" />
            <tr><th>Attribute</th><th>Description</th></tr>
            <tr><td><code>{@link #BootstrapCircleThumbnail_android_text android:text}</code></td><td></td></tr>
            <tr><td><code>{@link #BootstrapCircleThumbnail_bct_image com.welriza.android.common:bct_image}</code></td><td></td></tr>
            <tr><td><code>{@link #BootstrapCircleThumbnail_bct_minimal com.welriza.android.common:bct_minimal}</code></td><td></td></tr>
            <tr><td><code>{@link #BootstrapCircleThumbnail_bct_size com.welriza.android.common:bct_size}</code></td><td></td></tr>
            </table>
            @see #BootstrapCircleThumbnail_android_text
            @see #BootstrapCircleThumbnail_bct_image
            @see #BootstrapCircleThumbnail_bct_minimal
            @see #BootstrapCircleThumbnail_bct_size
         */
        public static final int[] BootstrapCircleThumbnail = { 0x0101014f,0x7f010022,0x7f010023,0x7f010024 };
        /** Attribute that can be used with a BootstrapCircleThumbnail.
            @attr android:text
         */
        public static final int BootstrapCircleThumbnail_android_text = 0;
        public static final int BootstrapCircleThumbnail_bct_image = 1;
        public static final int BootstrapCircleThumbnail_bct_minimal = 3;
        public static final int BootstrapCircleThumbnail_bct_size = 2;
        public static final int[] BootstrapEditText = { 0x0101000e,0x01010095,0x0101014f,0x01010150,0x7f01001b,0x7f01001c };
        /**  Attributes that can be used with a BootstrapEditText.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #BootstrapEditText_android_enabled android:enabled}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapEditText_android_hint android:hint}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapEditText_android_text android:text}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapEditText_android_textSize android:textSize}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapEditText_be_roundedCorners com.welriza.android.common:be_roundedCorners}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapEditText_be_state com.welriza.android.common:be_state}</code></td><td></td></tr>
           </table>
           @see #BootstrapEditText_android_enabled
           @see #BootstrapEditText_android_hint
           @see #BootstrapEditText_android_text
           @see #BootstrapEditText_android_textSize
           @see #BootstrapEditText_be_roundedCorners
           @see #BootstrapEditText_be_state
         */
        public static final int BootstrapEditText_android_enabled = 0;
        public static final int BootstrapEditText_android_hint = 3;
        public static final int BootstrapEditText_android_text = 2;
        public static final int BootstrapEditText_android_textSize = 1;
        public static final int BootstrapEditText_be_roundedCorners = 4;
        public static final int BootstrapEditText_be_state = 5;
        public static final int[] BootstrapThumbnail = { 0x0101014f,0x7f01001d,0x7f01001e,0x7f01001f,0x7f010020,0x7f010021 };
        /**  Attributes that can be used with a BootstrapThumbnail.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #BootstrapThumbnail_android_text android:text}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapThumbnail_bt_height com.welriza.android.common:bt_height}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapThumbnail_bt_image com.welriza.android.common:bt_image}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapThumbnail_bt_inside_padding com.welriza.android.common:bt_inside_padding}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapThumbnail_bt_roundedCorners com.welriza.android.common:bt_roundedCorners}</code></td><td></td></tr>
           <tr><td><code>{@link #BootstrapThumbnail_bt_width com.welriza.android.common:bt_width}</code></td><td></td></tr>
           </table>
           @see #BootstrapThumbnail_android_text
           @see #BootstrapThumbnail_bt_height
           @see #BootstrapThumbnail_bt_image
           @see #BootstrapThumbnail_bt_inside_padding
           @see #BootstrapThumbnail_bt_roundedCorners
           @see #BootstrapThumbnail_bt_width
         */
        public static final int BootstrapThumbnail_android_text = 0;
        public static final int BootstrapThumbnail_bt_height = 4;
        public static final int BootstrapThumbnail_bt_image = 2;
        public static final int BootstrapThumbnail_bt_inside_padding = 5;
        public static final int BootstrapThumbnail_bt_roundedCorners = 1;
        public static final int BootstrapThumbnail_bt_width = 3;
        public static final int[] FontAwesomeText = { 0x01010095,0x01010098,0x7f01001a };
        /**  Attributes that can be used with a FontAwesomeText.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #FontAwesomeText_android_textSize android:textSize}</code></td><td></td></tr>
           <tr><td><code>{@link #FontAwesomeText_android_textColor android:textColor}</code></td><td></td></tr>
           <tr><td><code>{@link #FontAwesomeText_fa_icon com.welriza.android.common:fa_icon}</code></td><td></td></tr>
           </table>
           @see #FontAwesomeText_android_textSize
           @see #FontAwesomeText_android_textColor
           @see #FontAwesomeText_fa_icon
         */
        public static final int FontAwesomeText_android_textColor = 1;
        public static final int FontAwesomeText_android_textSize = 0;
        public static final int FontAwesomeText_fa_icon = 2;
        public static final int[] PagerSlidingTabStrip = { 0x7f01002e,0x7f01002f,0x7f010030,0x7f010031,0x7f010032,0x7f010033,0x7f010034,0x7f010035,0x7f010036,0x7f010037,0x7f010038 };
        /**  Attributes that can be used with a PagerSlidingTabStrip.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #PagerSlidingTabStrip_dividerColor com.welriza.android.common:dividerColor}</code></td><td></td></tr>
           <tr><td><code>{@link #PagerSlidingTabStrip_dividerPadding com.welriza.android.common:dividerPadding}</code></td><td></td></tr>
           <tr><td><code>{@link #PagerSlidingTabStrip_indicatorColor com.welriza.android.common:indicatorColor}</code></td><td></td></tr>
           <tr><td><code>{@link #PagerSlidingTabStrip_indicatorHeight com.welriza.android.common:indicatorHeight}</code></td><td></td></tr>
           <tr><td><code>{@link #PagerSlidingTabStrip_scrollOffset com.welriza.android.common:scrollOffset}</code></td><td></td></tr>
           <tr><td><code>{@link #PagerSlidingTabStrip_shouldExpand com.welriza.android.common:shouldExpand}</code></td><td></td></tr>
           <tr><td><code>{@link #PagerSlidingTabStrip_tabBackground com.welriza.android.common:tabBackground}</code></td><td></td></tr>
           <tr><td><code>{@link #PagerSlidingTabStrip_tabPaddingLeftRight com.welriza.android.common:tabPaddingLeftRight}</code></td><td></td></tr>
           <tr><td><code>{@link #PagerSlidingTabStrip_textAllCaps com.welriza.android.common:textAllCaps}</code></td><td></td></tr>
           <tr><td><code>{@link #PagerSlidingTabStrip_underlineColor com.welriza.android.common:underlineColor}</code></td><td></td></tr>
           <tr><td><code>{@link #PagerSlidingTabStrip_underlineHeight com.welriza.android.common:underlineHeight}</code></td><td></td></tr>
           </table>
           @see #PagerSlidingTabStrip_dividerColor
           @see #PagerSlidingTabStrip_dividerPadding
           @see #PagerSlidingTabStrip_indicatorColor
           @see #PagerSlidingTabStrip_indicatorHeight
           @see #PagerSlidingTabStrip_scrollOffset
           @see #PagerSlidingTabStrip_shouldExpand
           @see #PagerSlidingTabStrip_tabBackground
           @see #PagerSlidingTabStrip_tabPaddingLeftRight
           @see #PagerSlidingTabStrip_textAllCaps
           @see #PagerSlidingTabStrip_underlineColor
           @see #PagerSlidingTabStrip_underlineHeight
         */
        public static final int PagerSlidingTabStrip_dividerColor = 2;
        public static final int PagerSlidingTabStrip_dividerPadding = 5;
        public static final int PagerSlidingTabStrip_indicatorColor = 0;
        public static final int PagerSlidingTabStrip_indicatorHeight = 3;
        public static final int PagerSlidingTabStrip_scrollOffset = 7;
        public static final int PagerSlidingTabStrip_shouldExpand = 9;
        public static final int PagerSlidingTabStrip_tabBackground = 8;
        public static final int PagerSlidingTabStrip_tabPaddingLeftRight = 6;
        public static final int PagerSlidingTabStrip_textAllCaps = 10;
        public static final int PagerSlidingTabStrip_underlineColor = 1;
        public static final int PagerSlidingTabStrip_underlineHeight = 4;
        public static final int[] PullToRefresh = { 0x7f010000,0x7f010001,0x7f010002,0x7f010003,0x7f010004,0x7f010005,0x7f010006,0x7f010007,0x7f010008,0x7f010009,0x7f01000a,0x7f01000b,0x7f01000c,0x7f01000d,0x7f01000e,0x7f01000f,0x7f010010,0x7f010011,0x7f010012 };
        /**  Attributes that can be used with a PullToRefresh.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #PullToRefresh_ptrAdapterViewBackground com.welriza.android.common:ptrAdapterViewBackground}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrAnimationStyle com.welriza.android.common:ptrAnimationStyle}</code></td><td> 动画</td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrDrawable com.welriza.android.common:ptrDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrDrawableBottom com.welriza.android.common:ptrDrawableBottom}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrDrawableEnd com.welriza.android.common:ptrDrawableEnd}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrDrawableStart com.welriza.android.common:ptrDrawableStart}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrDrawableTop com.welriza.android.common:ptrDrawableTop}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrHeaderBackground com.welriza.android.common:ptrHeaderBackground}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrHeaderSubTextColor com.welriza.android.common:ptrHeaderSubTextColor}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrHeaderTextAppearance com.welriza.android.common:ptrHeaderTextAppearance}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrHeaderTextColor com.welriza.android.common:ptrHeaderTextColor}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrListViewExtrasEnabled com.welriza.android.common:ptrListViewExtrasEnabled}</code></td><td> 功能</td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrMode com.welriza.android.common:ptrMode}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrOverScroll com.welriza.android.common:ptrOverScroll}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrRefreshableViewBackground com.welriza.android.common:ptrRefreshableViewBackground}</code></td><td> 下拉刷新资源</td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrRotateDrawableWhilePulling com.welriza.android.common:ptrRotateDrawableWhilePulling}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrScrollingWhileRefreshingEnabled com.welriza.android.common:ptrScrollingWhileRefreshingEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrShowIndicator com.welriza.android.common:ptrShowIndicator}</code></td><td></td></tr>
           <tr><td><code>{@link #PullToRefresh_ptrSubHeaderTextAppearance com.welriza.android.common:ptrSubHeaderTextAppearance}</code></td><td></td></tr>
           </table>
           @see #PullToRefresh_ptrAdapterViewBackground
           @see #PullToRefresh_ptrAnimationStyle
           @see #PullToRefresh_ptrDrawable
           @see #PullToRefresh_ptrDrawableBottom
           @see #PullToRefresh_ptrDrawableEnd
           @see #PullToRefresh_ptrDrawableStart
           @see #PullToRefresh_ptrDrawableTop
           @see #PullToRefresh_ptrHeaderBackground
           @see #PullToRefresh_ptrHeaderSubTextColor
           @see #PullToRefresh_ptrHeaderTextAppearance
           @see #PullToRefresh_ptrHeaderTextColor
           @see #PullToRefresh_ptrListViewExtrasEnabled
           @see #PullToRefresh_ptrMode
           @see #PullToRefresh_ptrOverScroll
           @see #PullToRefresh_ptrRefreshableViewBackground
           @see #PullToRefresh_ptrRotateDrawableWhilePulling
           @see #PullToRefresh_ptrScrollingWhileRefreshingEnabled
           @see #PullToRefresh_ptrShowIndicator
           @see #PullToRefresh_ptrSubHeaderTextAppearance
         */
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        /**  header/footer背景 
         */
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        /**  header/footer字体颜色 
         */
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        /**  header/footer字体颜色 
         */
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        /**  功能 
         */
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        /**  下拉刷新资源 
         */
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] WheelHorizontalView = { 0x7f010043 };
        /** Attributes that can be used with a WheelVerticalView.
            <p>Includes the following attributes:</p>
            <table>
            <colgroup align="left" />
            <colgroup align="left" />
            <tr><th>Attribute</th><th>Description</th></tr>
            <tr><td><code>{@link #WheelVerticalView_selectionDividerHeight com.welriza.android.common:selectionDividerHeight}</code></td><td> 柱子属性</td></tr>
            </table>
            @see #WheelVerticalView_selectionDividerHeight
         */
        public static final int[] WheelVerticalView = { 0x7f010042 };
        /** Attribute that can be used with a WheelHorizontalView.
            @attr com.welriza.android.common:selectionDividerWidth 柱子属性
         */
        public static final int WheelHorizontalView_selectionDividerWidth = 0;
        /** Attribute that can be used with a WheelVerticalView.
            @attr com.welriza.android.common:selectionDividerHeight 柱子属性
         */
        public static final int WheelVerticalView_selectionDividerHeight = 0;
        public static final int[] cmp_list = { 0x7f010025,0x7f010026,0x7f010027,0x7f010028,0x7f010029,0x7f01002a,0x7f01002b };
        /**  Attributes that can be used with a cmp_list.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #cmp_list_dropRefresh com.welriza.android.common:dropRefresh}</code></td><td></td></tr>
           <tr><td><code>{@link #cmp_list_enableSelect com.welriza.android.common:enableSelect}</code></td><td></td></tr>
           <tr><td><code>{@link #cmp_list_loadMore com.welriza.android.common:loadMore}</code></td><td></td></tr>
           <tr><td><code>{@link #cmp_list_loadMoreLimit com.welriza.android.common:loadMoreLimit}</code></td><td></td></tr>
           <tr><td><code>{@link #cmp_list_loadMoreMode com.welriza.android.common:loadMoreMode}</code></td><td></td></tr>
           <tr><td><code>{@link #cmp_list_singleSelect com.welriza.android.common:singleSelect}</code></td><td></td></tr>
           <tr><td><code>{@link #cmp_list_triggerSelect com.welriza.android.common:triggerSelect}</code></td><td></td></tr>
           </table>
           @see #cmp_list_dropRefresh
           @see #cmp_list_enableSelect
           @see #cmp_list_loadMore
           @see #cmp_list_loadMoreLimit
           @see #cmp_list_loadMoreMode
           @see #cmp_list_singleSelect
           @see #cmp_list_triggerSelect
         */
        public static final int cmp_list_dropRefresh = 0;
        public static final int cmp_list_loadMore = 1;
        public static final int cmp_list_loadMoreLimit = 3;
        public static final int cmp_list_loadMoreMode = 2;
        /**  是否支持触发选择 
         */
        public static final int cmp_list_enableSelect = 4;
        /**  是否只能选择单项 
         */
        public static final int cmp_list_singleSelect = 5;
        /**  是否只能点击触发选择 
         */
        public static final int cmp_list_triggerSelect = 6;
        public static final int[] cmp_list_array = { 0x7f01002c };
        /**  Attributes that can be used with a cmp_list_array.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #cmp_list_array_datas com.welriza.android.common:datas}</code></td><td></td></tr>
           </table>
           @see #cmp_list_array_datas
         */
        public static final int cmp_list_array_datas = 0;
        public static final int[] refreshableView = { 0x7f010045 };
        /**  Attributes that can be used with a refreshableView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #refreshableView_interceptAllMoveEvents com.welriza.android.common:interceptAllMoveEvents}</code></td><td></td></tr>
           </table>
           @see #refreshableView_interceptAllMoveEvents
         */
        public static final int refreshableView_interceptAllMoveEvents = 0;
        public static final int[] swipelistviewstyle = { 0x7f01002d };
        /**  Attributes that can be used with a swipelistviewstyle.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #swipelistviewstyle_right_width com.welriza.android.common:right_width}</code></td><td></td></tr>
           </table>
           @see #swipelistviewstyle_right_width
         */
        public static final int swipelistviewstyle_right_width = 0;
    };
}
