/*
 * Integer constants naming layout resources. DownloadsAdapter inflates dm_user_info_item and
 * QueuedDownloadsFragment inflates fragment_dm_queued.
 */
package unnamed;

public final class LayoutIds2 {
    public static final int activity_main = 2130903084;
    public static final int dm_user_info_item = 2130903162;
    public static final int force_upgrade_activity_layout = 2130903181;
    public static final int fragment_dm_completed = 2130903188;
    public static final int fragment_dm_queued = 2130903189;
    public static final int utils_spinner_layout = 2130903284;
}
