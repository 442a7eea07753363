/*
 * Holds int identifiers for boolean resources as public static final constants. Java inlines such
 * constants into the classes that read them, so changing a value here only takes effect once those
 * classes are recompiled.
 */
package unnamed;

/**
 * The values increase by one in declaration order, from the first constant to the last, with no
 * gaps and no repeats.
 */
public final class BoolResourceIds {

    public static final int abc_allow_stacked_button_bar = 2131361792;
    public static final int abc_action_bar_embed_tabs_pre_jb = 2131361793;
    public static final int abc_config_allowActionMenuItemTextWithIcon = 2131361794;
    public static final int abc_action_bar_embed_tabs = 2131361795;
    public static final int is_container_pin_fragment_in_tablet = 2131361796;
    public static final int is_phone = 2131361797;
    public static final int is_settings_list_item_description_visible = 2131361798;
    public static final int is_settings_two_pane = 2131361799;
    public static final int is_tablet = 2131361800;
    public static final int abc_action_bar_expanded_action_views_exclusive = 2131361801;
    public static final int abc_config_actionMenuItemAllCaps = 2131361802;
    public static final int abc_config_closeDialogWhenTouchOutside = 2131361803;
    public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131361804;
    public static final int isOnPremCustomer = 2131361805;
    public static final int isSecureBrowserApplicable = 2131361806;
    public static final int isSecureEmailApplicable = 2131361807;
    public static final int isSecureViewerApplicable = 2131361808;
}
