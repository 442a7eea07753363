/*
 * Assigns int identifiers, all sharing the upper half 0x7f0c, to integer-resource names; fields
 * run in name order, not value order, with container_column_count lowest at 0x7f0c0000.
 * span_grid_card_large and span_grid_card_small are blank finals set in the static block, so
 * callers read them at run time instead of inlining them.
 */
package unnamed;

public final class IntegerResources {
    public static final int abc_config_activityDefaultDur = 0x7f0c0009;
    public static final int abc_config_activityShortDur = 0x7f0c000a;
    public static final int abc_max_action_buttons = 0x7f0c0003;
    public static final int cancel_button_image_alpha = 0x7f0c000b;
    public static final int config_slide_time = 0x7f0c000c;
    public static final int container_column_count = 0x7f0c0000;
    public static final int design_snackbar_text_max_lines = 0x7f0c0004;
    public static final int image_url_tag = 0x7f0c000e;
    public static final int sliding_menu_behind_offset_percentage = 0x7f0c0005;
    public static final int span_grid_card_large;
    public static final int span_grid_card_small;
    public static final int status_bar_notification_info_maxnum = 0x7f0c000f;

    static {
        span_grid_card_large = 0x7f0c0001;
        span_grid_card_small = 0x7f0c0002;
    }
}
