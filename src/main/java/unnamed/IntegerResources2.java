/*
 * Declares int constants whose values all begin with 0x7f0c; as static final literals they are
 * compile-time constants, copied into callers' class files.
 */
package unnamed;

public final class IntegerResources2
{

    public static final int abc_config_activityDefaultDur=0x7f0c0009;


    public static final int abc_config_activityShortDur=0x7f0c000a;


    public static final int abc_max_action_buttons=0x7f0c0003;


    public static final int cancel_button_image_alpha=0x7f0c000b;


    public static final int config_slide_time=0x7f0c000c;


    /**
     * Declaration order does not follow value: this one is the lowest, 0x7f0c0000.
     */
    public static final int container_column_count = 0x7f0c0000;


    public static final int design_snackbar_text_max_lines=0x7f0c0004;


    public static final int status_bar_notification_info_maxnum=0x7f0c000f;


    public static final int sliding_menu_behind_offset_percentage = 0x7f0c0005;

}
