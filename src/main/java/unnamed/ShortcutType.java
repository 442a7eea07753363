package unnamed;

/**
 * What a kiosk home shortcut opens: an installed app or a web bookmark. Parcels store the
 * ordinal, so the order must stay.
 */
public enum ShortcutType {
    APP,
    BOOKMARK
}
