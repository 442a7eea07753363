package unnamed;

/**
 * View ids, taken from the generated R class.
 */
public final class IdResources {
    public static final int btn_ok = R.id.btn_ok;
    public static final int permission_denied_text = R.id.permission_denied_text;
    public static final int root_layout_id = R.id.root_layout_id;
    public static final int txt_header = R.id.txt_header;
}
