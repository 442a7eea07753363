package unnamed;

/**
 * A callback interface that all activities containing the list fragment must implement. This
 * mechanism allows activities to be notified of item selections.
 */
public interface OnSettingSelectedListener {
   
    /**
     * Called on item click, and again after a reload when a row is activated.
     */
    public void onSettingSelected(int position, ComplianceItem setting);
}
