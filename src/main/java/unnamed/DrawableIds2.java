/*
 * Int constants naming drawable resources, one per drawable, so code can pass a drawable by id.
 * Being static final int literals, each value is copied into any class that reads it at build
 * time, so changing one here needs those classes rebuilt. The values are written out by hand
 * rather than taken from a resource class, so nothing checks at build time that they still point
 * at the drawables their names describe.
 */
package unnamed;

public final class DrawableIds2 {
/**
 * Action bar backgrounds: bottom, top and stacked bars in gradient, solid and transparent forms.
 */
public static final int ab_bottom_gradient = 2130837504;
public static final int ab_bottom_solid = 2130837505;
public static final int ab_bottom_solid_maas360 = 2130837506;
public static final int ab_gradient = 2130837507;
public static final int ab_solid = 2130837508;
public static final int ab_solid_maas360 = 2130837509;
public static final int ab_stacked_solid_maas360 = 2130837510;
public static final int ab_transparent_maas360 = 2130837511;
public static final int action_bar = 2130837595;
public static final int android_default_button_background = 2130837597;
public static final int arrow_right_small = 2130837603;
public static final int button_text_color_change_selector = 2130837622;
public static final int cancel = 2130837623;
public static final int grid_item_background = 2130837694;
public static final int grid_layout_background = 2130837695;
public static final int grid_parent_layout_background = 2130837696;
public static final int hide_password = 2130837700;
public static final int ic_cab_done_holo = 2130837702;
public static final int ic_launcher = 2130837719;
/**
 * List row backgrounds for activated, focused and selected states, plus the divider.
 */
public static final int list_activated_holo = 2130837741;
public static final int list_background_holo = 2130837742;
public static final int list_focused_maas360 = 2130837743;
public static final int list_item_divider_background = 2130837744;
public static final int list_selected_holo = 2130837745;
public static final int maas_list_item_activated_background = 2130837753;
public static final int mark_as_read = 2130837758;
public static final int menu_dropdown_panel_maas360 = 2130837761;
public static final int new_button_background = 2130837764;
public static final int pause = 2130837780;
public static final int pressed_background_maas360 = 2130837787;
/**
 * Progress bar layers: background, the horizontal bar, and primary and secondary fills.
 */
public static final int progress_bg_maas360 = 2130837788;
public static final int progress_horizontal_maas360 = 2130837789;
public static final int progress_primary_maas360 = 2130837790;
public static final int progress_secondary_maas360 = 2130837791;
public static final int refresh_icon = 2130837794;
public static final int resume = 2130837795;
public static final int selectable_background_maas360 = 2130837804;
public static final int settings_menu_icon = 2130837817;
public static final int show_password = 2130837823;
/**
 * Action bar spinner images for default, disabled, focused and pressed states.
 */
public static final int spinner_ab_default_maas360 = 2130837824;
public static final int spinner_ab_disabled_maas360 = 2130837825;
public static final int spinner_ab_focused_maas360 = 2130837826;
public static final int spinner_ab_pressed_maas360 = 2130837827;
public static final int spinner_background_ab_maas360 = 2130837828;
/**
 * Action bar tab indicator and its selected and unselected states.
 */
public static final int tab_indicator_ab_maas360 = 2130837833;
public static final int tab_selected_focused_maas360 = 2130837834;
public static final int tab_selected_maas360 = 2130837835;
public static final int tab_selected_pressed_maas360 = 2130837836;
public static final int tab_unselected_focused_maas360 = 2130837837;
public static final int tab_unselected_pressed_maas360 = 2130837838;
public static final int utils_button_background_selector = 2130837847;
public static final int utils_button_text_color_change_selector = 2130837848;
}
