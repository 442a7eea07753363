/*
 * Settings type that exposes a minimum and a maximum integer value.
 */
package unnamed;

public interface BoundedSettings extends PolicyBase {
    int getMinValue();
    int getMaxValue();
}
