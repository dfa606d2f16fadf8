package com.valravia.hubble.sdk;

public final class R {

	private R(){
	}

	public static final class attr {

		private attr() {
		}

		public static final int font = 2130968988;

		public static final int fontProviderAuthority = 2130968990;

		public static final int fontProviderCerts = 2130968991;

		public static final int fontProviderFetchStrategy = 2130968992;

		public static final int fontProviderFetchTimeout = 2130968993;

		public static final int fontProviderPackage = 2130968994;

		public static final int fontProviderQuery = 2130968995;

		public static final int fontStyle = 2130968997;

		public static final int fontWeight = 2130968999;
	}

	public static final class bool {

		private bool() {
		}

		public static final int abc_action_bar_embed_tabs = 2131034112;
	}

	public static final class color {

		private color() {
		}

		public static final int notification_action_color_filter = 2131100512;

		public static final int notification_icon_bg_color = 2131100513;

		public static final int notification_material_background_media_default_color = 2131100514;

		public static final int primary_text_default_material_dark = 2131100607;

		public static final int ripple_material_light = 2131100618;

		public static final int secondary_text_default_material_dark = 2131100621;

		public static final int secondary_text_default_material_light = 2131100622;
	}

	public static final class dimen {

		private dimen() {
		}

		public static final int compat_button_inset_horizontal_material = 2131165302;

		public static final int compat_button_inset_vertical_material = 2131165303;

		public static final int compat_button_padding_horizontal_material = 2131165304;

		public static final int compat_button_padding_vertical_material = 2131165305;

		public static final int compat_control_corner_material = 2131165306;

		public static final int notification_action_icon_size = 2131166175;

		public static final int notification_action_text_size = 2131166176;

		public static final int notification_big_circle_margin = 2131166177;

		public static final int notification_content_margin_start = 2131166178;

		public static final int notification_large_icon_height = 2131166179;

		public static final int notification_large_icon_width = 2131166180;

		public static final int notification_main_column_padding_top = 2131166181;

		public static final int notification_media_narrow_margin = 2131166182;

		public static final int notification_right_icon_size = 2131166183;

		public static final int notification_right_side_padding_top = 2131166184;

		public static final int notification_small_icon_background_padding = 2131166185;

		public static final int notification_small_icon_size_as_large = 2131166186;

		public static final int notification_subtext_size = 2131166187;

		public static final int notification_top_pad = 2131166188;

		public static final int notification_top_pad_large_text = 2131166189;
	}

	public static final class drawable {

		private drawable() {
		}

		public static final int notification_action_background = 2131232314;

		public static final int notification_bg = 2131232315;

		public static final int notification_bg_low = 2131232316;

		public static final int notification_bg_low_normal = 2131232317;

		public static final int notification_bg_low_pressed = 2131232318;

		public static final int notification_bg_normal = 2131232319;

		public static final int notification_bg_normal_pressed = 2131232320;

		public static final int notification_icon_background = 2131232322;

		public static final int notification_template_icon_bg = 2131232323;

		public static final int notification_template_icon_low_bg = 2131232324;

		public static final int notification_tile_bg = 2131232325;

		public static final int notify_panel_notification_icon_bg = 2131232326;
	}

	public static final class id {

		private id() {
		}

		public static final int action0 = 2131296339;

		public static final int action_container = 2131296349;

		public static final int action_divider = 2131296351;

		public static final int action_image = 2131296354;

		public static final int action_text = 2131296363;

		public static final int actions = 2131296364;

		public static final int async = 2131296560;

		public static final int blocking = 2131296600;

		public static final int cancel_action = 2131296672;

		public static final int chronometer = 2131296738;

		public static final int end_padder = 2131297055;

		public static final int forever = 2131297120;

		public static final int icon = 2131297383;

		public static final int icon_group = 2131297389;

		public static final int info = 2131297423;

		public static final int italic = 2131297449;

		public static final int line1 = 2131297707;

		public static final int line3 = 2131297708;

		public static final int media_actions = 2131297969;

		public static final int normal = 2131298322;

		public static final int notification_background = 2131298325;

		public static final int notification_main_column = 2131298326;

		public static final int notification_main_column_container = 2131298327;

		public static final int right_icon = 2131298622;

		public static final int right_side = 2131298626;

		public static final int status_bar_latest_event_content = 2131298873;

		public static final int text = 2131298970;

		public static final int text2 = 2131298971;

		public static final int time = 2131299009;

		public static final int title = 2131299020;
	}

	public static final class integer {

		private integer() {
		}

		public static final int cancel_button_image_alpha = 2131361797;

		public static final int status_bar_notification_info_maxnum = 2131361816;
	}

	public static final class layout {

		private layout() {
		}

		public static final int notification_action = 2131493543;

		public static final int notification_action_tombstone = 2131493544;

		public static final int notification_media_action = 2131493545;

		public static final int notification_media_cancel_action = 2131493546;

		public static final int notification_template_big_media = 2131493547;

		public static final int notification_template_big_media_custom = 2131493548;

		public static final int notification_template_big_media_narrow = 2131493549;

		public static final int notification_template_big_media_narrow_custom = 2131493550;

		public static final int notification_template_custom_big = 2131493551;

		public static final int notification_template_icon_group = 2131493552;

		public static final int notification_template_lines_media = 2131493553;

		public static final int notification_template_media = 2131493554;

		public static final int notification_template_media_custom = 2131493555;

		public static final int notification_template_part_chronometer = 2131493556;

		public static final int notification_template_part_time = 2131493557;
	}

	public static final class string {

		private string() {
		}

		public static final int app_name = 2131820624;

		public static final int status_bar_notification_info_overflow = 2131822115;
	}

	public static final class style {

		private style() {
		}

		public static final int TextAppearance_Compat_Notification = 2131886558;

		public static final int TextAppearance_Compat_Notification_Info = 2131886559;

		public static final int TextAppearance_Compat_Notification_Info_Media = 2131886560;

		public static final int TextAppearance_Compat_Notification_Line2 = 2131886561;

		public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886562;

		public static final int TextAppearance_Compat_Notification_Media = 2131886563;

		public static final int TextAppearance_Compat_Notification_Time = 2131886564;

		public static final int TextAppearance_Compat_Notification_Time_Media = 2131886565;

		public static final int TextAppearance_Compat_Notification_Title = 2131886566;

		public static final int TextAppearance_Compat_Notification_Title_Media = 2131886567;

		public static final int Widget_Compat_NotificationActionContainer = 2131886809;

		public static final int Widget_Compat_NotificationActionText = 2131886810;
	}

	public static final class styleable {

		private styleable() {
		}

		public static final int[] FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery, 2130968996};

		public static final int FontFamily_fontProviderAuthority = 0;

		public static final int FontFamily_fontProviderCerts = 1;

		public static final int FontFamily_fontProviderFetchStrategy = 2;

		public static final int FontFamily_fontProviderFetchTimeout = 3;

		public static final int FontFamily_fontProviderPackage = 4;

		public static final int FontFamily_fontProviderQuery = 5;

		public static final int FontFamily_fontProviderSystemFontFamily = 6;

		public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, 2130968998, R.attr.fontWeight, 2130969828};

		public static final int FontFamilyFont_android_font = 0;

		public static final int FontFamilyFont_android_fontStyle = 2;

		public static final int FontFamilyFont_android_fontVariationSettings = 4;

		public static final int FontFamilyFont_android_fontWeight = 1;

		public static final int FontFamilyFont_android_ttcIndex = 3;

		public static final int FontFamilyFont_font = 5;

		public static final int FontFamilyFont_fontStyle = 6;

		public static final int FontFamilyFont_fontVariationSettings = 7;

		public static final int FontFamilyFont_fontWeight = 8;

		public static final int FontFamilyFont_ttcIndex = 9;
	}
}
