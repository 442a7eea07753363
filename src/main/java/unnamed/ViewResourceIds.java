/*
 * Holds int identifiers for resources as compile-time constants, which Java inlines into the
 * classes that read them.
 */
package unnamed;

/**
 * The values are unique but not in declaration order, for example log_categories falls between
 * legal_notices_libreary_versions and my_docs_sort_action_items. One value cannot be derived from
 * another constant's position.
 */
public final class ViewResourceIds {

    public static final int action_items = 2131230720;
    public static final int action_items_clear = 2131230721;
    public static final int app_list_tabs = 2131230740;
    public static final int bundle_list_tabs = 2131230741;

    public static final int doc_action_items = 2131230722;

    public static final int downloaded_docs_sort_action_items = 2131230723;

    public static final int filter_list = 2131230724;

    public static final int legal_notices_library_items_new = 2131230725;
    public static final int legal_notices_library_versions_new = 2131230726;
    public static final int legal_notices_libreary_items = 2131230727;
    public static final int legal_notices_libreary_versions = 2131230728;

    public static final int my_docs_sort_action_items = 2131230730;
    public static final int ownership_options = 2131230731;

    public static final int log_categories = 2131230729;
    public static final int postpone_prompt_by_days_options = 2131230732;
    public static final int postpone_prompt_by_hours_options = 2131230733;
    public static final int sort_action_items = 2131230737;
    public static final int sp_doc_action_items = 2131230738;

    public static final int veracode_rating_display_text = 2131230739;

    public static final int white_listed_apps = 2131230742;

}
