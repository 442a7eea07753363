/*
 * Holds named int identifiers for colors, one public static final field per name, so other code
 * can pass these numbers around by name instead of as literals. The values run consecutively from
 * 0x7f0e0000 to 0x7f0e009d with no gaps or repeats, so each name has its own number. Most fields
 * are compile-time constants, which callers' compiled code carries as literals. Four uppercase
 * fields are instead assigned in the static block, so reading them loads the field at run time and
 * first triggers this class's initialization. The class is final and has no methods; it only
 * carries these fixed values.
 */
package unnamed;

/**
 * ConstantConditions and ConstantExpressionArgument are IDE inspection names rather than javac
 * warning keys, so this annotation only quiets editor checks about the constant values here and
 * changes nothing at compile or run time.
 */
@SuppressWarnings({"ConstantConditions", "ConstantExpressionArgument"})
public final class ColorResources
{
	// Blank final: it is declared without a value, so Java requires the static block to assign it
	// exactly once, and removing that assignment or adding a second one is a compile error.
	// Because it is not a constant expression, it cannot serve as a case label in a switch, unlike
	// BLUE_PRIMARY below.
	public final static int BLACK;
	// Inline constant: code in other classes that reads it gets 0x7f0e0001 copied into its own
	// class file, so a change to this value reaches those callers only once they are recompiled
	// too.
	public final static int BLUE_PRIMARY      = 0x7f0e0001;
	public final static int BLUE_PRIMARY_DARK = 0x7f0e0002;
	// Another blank final set in the static block; its slot 0x7f0e0003 fills the gap between
	// BLUE_PRIMARY_DARK at 0x7f0e0002 and GRID_ITEM_GREY at 0x7f0e0004, so the sequence stays
	// unbroken.
	public final static int DARK_GREY;
	public final static int GRID_ITEM_GREY    = 0x7f0e0004;
	public final static int HEADER_SEPERATOR_COLOR = 0x7f0e0005;
	public final static int HYPERLINK         = 0x7f0e0006;
	public final static int LIGHT_GREY        = 0x7f0e0007;
	public final static int MAAS_ACTIVATION_BACKGROUND_COLOR = 0x7f0e0008;
	public final static int MAAS_HEADER_BACKGROUND_COLOR = 0x7f0e0009;
	public final static int MAAS_PERM_TAB_COLOR = 0x7f0e000a;
	public final static int MAAS_SEPERATOR_COLOR = 0x7f0e000b;
	public final static int MAAS_TAB_COLOR    = 0x7f0e000c;
	public final static int PALE_DARK_GREY    = 0x7f0e000d;
	// Blank final taking 0x7f0e000e, between PALE_DARK_GREY at 0x7f0e000d and RED at 0x7f0e000f.
	public final static int PALE_GREY;
	// RED and the lowercase red further down are different fields with different values,
	// 0x7f0e000f against 0x7f0e007d. The same holds for BLACK and black and for WHITE and white,
	// so a case slip in a caller quietly picks a valid but different color with no compile error.
	public final static int RED               = 0x7f0e000f;
	// Blank final taking 0x7f0e0010, which is BLACK's value plus 16 and the last uppercase slot;
	// the lowercase names pick up at 0x7f0e0011.
	public final static int WHITE;
	// Lowercase names start here and run in alphabetical order through yellow at 0x7f0e008f, each
	// value one above the previous. A new entry must not reuse a value already taken, or two names
	// would compare equal and become indistinguishable to any caller that switches or compares on
	// them.
	public final static int abc_input_method_navigation_guard = 0x7f0e0011;
	public final static int abc_search_url_text_normal = 0x7f0e0012;
	public final static int abc_search_url_text_pressed = 0x7f0e0013;
	public final static int abc_search_url_text_selected = 0x7f0e0014;
	public final static int ac_color_accent   = 0x7f0e0015;
	public final static int ac_color_primary  = 0x7f0e0016;
	public final static int ac_color_primary_dark = 0x7f0e0017;
	public final static int ac_divider_color  = 0x7f0e0018;
	public final static int ac_nav_drawer_icon_and_subheader = 0x7f0e0019;
	public final static int ac_textcolor_app_detail_rating_selected = 0x7f0e001a;
	public final static int ac_textcolor_app_detail_rating_unselected = 0x7f0e001b;
	public final static int ac_textcolor_primary = 0x7f0e001c;
	public final static int ac_textcolor_secondary = 0x7f0e001d;
	public final static int accent_material_dark = 0x7f0e001e;
	public final static int accent_material_light = 0x7f0e001f;
	public final static int auth_button_secondary_text_color = 0x7f0e0020;
	public final static int background_floating_material_dark = 0x7f0e0021;
	public final static int background_floating_material_light = 0x7f0e0022;
	public final static int background_material_dark = 0x7f0e0023;
	public final static int background_material_light = 0x7f0e0024;
	public final static int black             = 0x7f0e0025;
	public final static int black_400         = 0x7f0e0026;
	public final static int black_700         = 0x7f0e0027;
	public final static int blue              = 0x7f0e0028;
	public final static int blue_accent_200   = 0x7f0e0029;
	public final static int blue_gray         = 0x7f0e002a;
	public final static int blue_gray_dark    = 0x7f0e002b;
	public final static int blue_gray_light   = 0x7f0e002c;
	public final static int bottom_tab_separator_color = 0x7f0e002d;
	public final static int bright_foreground_disabled_material_dark = 0x7f0e002e;
	public final static int bright_foreground_disabled_material_light = 0x7f0e002f;
	public final static int bright_foreground_inverse_material_dark = 0x7f0e0030;
	public final static int bright_foreground_inverse_material_light = 0x7f0e0031;
	public final static int bright_foreground_material_dark = 0x7f0e0032;
	public final static int bright_foreground_material_light = 0x7f0e0033;
	public final static int buttery_progress_bar_color = 0x7f0e0034;
	public final static int button_material_dark = 0x7f0e0035;
	public final static int button_material_light = 0x7f0e0036;
	public final static int button_pressed_color = 0x7f0e0037;
	public final static int cardview_dark_background = 0x7f0e0038;
	public final static int cardview_light_background = 0x7f0e0039;
	public final static int cardview_shadow_end_color = 0x7f0e003a;
	public final static int cardview_shadow_start_color = 0x7f0e003b;
	public final static int common_action_bar_splitter = 0x7f0e003c;
	public final static int common_signin_btn_dark_text_default = 0x7f0e003d;
	public final static int common_signin_btn_dark_text_disabled = 0x7f0e003e;
	public final static int common_signin_btn_dark_text_focused = 0x7f0e003f;
	public final static int common_signin_btn_dark_text_pressed = 0x7f0e0040;
	public final static int common_signin_btn_default_background = 0x7f0e0041;
	public final static int common_signin_btn_light_text_default = 0x7f0e0042;
	public final static int common_signin_btn_light_text_disabled = 0x7f0e0043;
	public final static int common_signin_btn_light_text_focused = 0x7f0e0044;
	public final static int common_signin_btn_light_text_pressed = 0x7f0e0045;
	public final static int deep_purple_600   = 0x7f0e0046;
	public final static int default_ab_background = 0x7f0e0047;
	public final static int design_fab_shadow_end_color = 0x7f0e0048;
	public final static int design_fab_shadow_mid_color = 0x7f0e0049;
	public final static int design_fab_shadow_start_color = 0x7f0e004a;
	public final static int design_fab_stroke_end_inner_color = 0x7f0e004b;
	public final static int design_fab_stroke_end_outer_color = 0x7f0e004c;
	public final static int design_fab_stroke_top_inner_color = 0x7f0e004d;
	public final static int design_fab_stroke_top_outer_color = 0x7f0e004e;
	public final static int design_snackbar_background_color = 0x7f0e004f;
	public final static int design_textinput_error_color = 0x7f0e0050;
	public final static int dim_foreground_disabled_material_dark = 0x7f0e0051;
	public final static int dim_foreground_disabled_material_light = 0x7f0e0052;
	public final static int dim_foreground_material_dark = 0x7f0e0053;
	public final static int dim_foreground_material_light = 0x7f0e0054;
	public final static int email_primary_blue = 0x7f0e0055;
	public final static int enrollment_steps_color = 0x7f0e0056;
	public final static int foreground_material_dark = 0x7f0e0057;
	public final static int foreground_material_light = 0x7f0e0058;
	public final static int gray              = 0x7f0e0059;
	public final static int green             = 0x7f0e005a;
	public final static int green_600         = 0x7f0e005b;
	public final static int green_dark        = 0x7f0e005c;
	public final static int green_light       = 0x7f0e005d;
	public final static int green_mid         = 0x7f0e005e;
	public final static int highlighted_text_material_dark = 0x7f0e005f;
	public final static int highlighted_text_material_light = 0x7f0e0060;
	public final static int hint_foreground_material_dark = 0x7f0e0061;
	public final static int hint_foreground_material_light = 0x7f0e0062;
	public final static int holo_blue_bright  = 0x7f0e0063;
	public final static int holo_orange_dark  = 0x7f0e0064;
	public final static int light_blue_100    = 0x7f0e0065;
	public final static int light_blue_600    = 0x7f0e0066;
	public final static int light_orange_100  = 0x7f0e0067;
	public final static int material_blue_grey_800 = 0x7f0e0068;
	public final static int material_blue_grey_900 = 0x7f0e0069;
	public final static int material_blue_grey_950 = 0x7f0e006a;
	public final static int material_deep_teal_200 = 0x7f0e006b;
	public final static int material_deep_teal_500 = 0x7f0e006c;
	public final static int material_grey_100 = 0x7f0e006d;
	public final static int material_grey_300 = 0x7f0e006e;
	public final static int material_grey_50  = 0x7f0e006f;
	public final static int material_grey_600 = 0x7f0e0070;
	public final static int material_grey_800 = 0x7f0e0071;
	public final static int material_grey_850 = 0x7f0e0072;
	public final static int material_grey_900 = 0x7f0e0073;
	public final static int pressed_maas360   = 0x7f0e0074;
	public final static int primary_dark_material_dark = 0x7f0e0075;
	public final static int primary_dark_material_light = 0x7f0e0076;
	public final static int primary_material_dark = 0x7f0e0077;
	public final static int primary_material_light = 0x7f0e0078;
	public final static int primary_text_default_material_dark = 0x7f0e0079;
	public final static int primary_text_default_material_light = 0x7f0e007a;
	public final static int primary_text_disabled_material_dark = 0x7f0e007b;
	public final static int primary_text_disabled_material_light = 0x7f0e007c;
	public final static int red               = 0x7f0e007d;
	public final static int red_600           = 0x7f0e007e;
	public final static int ripple_material_dark = 0x7f0e007f;
	public final static int ripple_material_light = 0x7f0e0080;
	public final static int secondary_text_default_material_dark = 0x7f0e0081;
	public final static int secondary_text_default_material_light = 0x7f0e0082;
	public final static int secondary_text_disabled_material_dark = 0x7f0e0083;
	public final static int secondary_text_disabled_material_light = 0x7f0e0084;
	public final static int swipe_to_refresh_text_color = 0x7f0e0085;
	public final static int switch_thumb_disabled_material_dark = 0x7f0e0086;
	public final static int switch_thumb_disabled_material_light = 0x7f0e0087;
	public final static int switch_thumb_normal_material_dark = 0x7f0e0088;
	public final static int switch_thumb_normal_material_light = 0x7f0e0089;
	public final static int text_glow          = 0x7f0e008a;
	public final static int universal_holo_blue = 0x7f0e008b;
	public final static int whatsnew_title_color = 0x7f0e008c;
	public final static int white             = 0x7f0e008d;
	public final static int widget_lock_font_color = 0x7f0e008e;
	public final static int yellow            = 0x7f0e008f;
	// A second alphabetical run begins here at 0x7f0e0090, right after yellow, and ends at
	// 0x7f0e009d. As a result, abc_search_url_text sits apart from abc_search_url_text_normal,
	// _pressed and _selected at 0x7f0e0012 to 0x7f0e0014, and it has a value of its own.
	public final static int abc_background_cache_hint_selector_material_dark = 0x7f0e0090;
	public final static int abc_background_cache_hint_selector_material_light = 0x7f0e0091;
	public final static int abc_color_highlight_material = 0x7f0e0092;
	public final static int abc_primary_text_disable_only_material_dark = 0x7f0e0093;
	public final static int abc_primary_text_disable_only_material_light = 0x7f0e0094;
	public final static int abc_primary_text_material_dark = 0x7f0e0095;
	public final static int abc_primary_text_material_light = 0x7f0e0096;
	public final static int abc_search_url_text = 0x7f0e0097;
	public final static int abc_secondary_text_material_dark = 0x7f0e0098;
	public final static int abc_secondary_text_material_light = 0x7f0e0099;
	public final static int common_signin_btn_text_dark = 0x7f0e009a;
	public final static int common_signin_btn_text_light = 0x7f0e009b;
	public final static int switch_thumb_material_dark = 0x7f0e009c;
	// Highest value in the table, 0x7f0e009d, which is 157 past BLACK's 0x7f0e0000, giving 158
	// distinct names in all.
	public final static int switch_thumb_material_light = 0x7f0e009d;

	// Assigned here rather than inline, so these are not compile-time constants
	static
	{
		// Runs once, when the class is initialized. When another class reads any of these four
		// fields, that initialization is forced first. Reading an inline constant such as RED does
		// not force it, since RED's value is already compiled into the reader.
		BLACK     = 0x7f0e0000;
		DARK_GREY = 0x7f0e0003;
		PALE_GREY = 0x7f0e000e;
		WHITE     = 0x7f0e0010;
	}
}
