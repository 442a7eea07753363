package com.zalrenex.maas360.android.control.receivers;

/**
 * A second device admin component with the same handling as Maas360DeviceAdminReceiver, used when
 * the primary admin is already active and has to be activated again under another component.
 */
public class Maas360SecondaryDeviceAdminReceiver extends Maas360DeviceAdminReceiver {
}
