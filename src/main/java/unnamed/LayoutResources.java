/*
 * Exposes five R.layout ids, for the permission, rationale, auth fragment and container frame
 * screens, under names matching their R fields.
 */
package unnamed;

/**
 * Layout resource ids, taken from the generated R class.
 */
public final class LayoutResources {
    public static final int app_permission_activity_layout = R.layout.app_permission_activity_layout;
    public static final int container_frame = R.layout.container_frame;
    public static final int fragment_auth = R.layout.fragment_auth;
    public static final int permission_base_layout = R.layout.permission_base_layout;
    public static final int permission_rationale_activity = R.layout.permission_rationale_activity;
}
