package unnamed;

/**
 * Tag of a remove_app_item row; the row views are looked up again on each bind, so it holds none.
 */
class SignOutAppViewHolder {
}
