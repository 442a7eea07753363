package unnamed;

public interface BoundedSettings extends SettingsBase {
    /**
     * No ordering between the minimum and maximum is enforced at this level.
     */
    int getMinValue();
    int getMaxValue();
}
