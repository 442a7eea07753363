package unnamed;

/**
 * Gives the version of the enterprise SDK that the device runs, as the SDK names it.
 * ExchangeEmailManager (DeviceControl.getCertificates) implements it over its
 * EnterpriseDeviceManager.
 */
public interface EnterpriseKnoxFwTranslate {

    String getVersionString();
}
