/*
 * Reports whether a container passcode is set as an XML record. buildXml asks getContainerState
 * for one of two fixed strings, stores it under ContainerXmlBuilder.containerStateKey in a fresh
 * builder, and returns that builder's output, which is null if serialization fails.
 */
package unnamed;

public class ContainerInfoCollector  {

    private static final String TAG = ContainerInfoCollector.class.getSimpleName();

    private static final String stateTrueValue;

    private static final String stateFalseValue;

    static {
        stateTrueValue = CharCodeDecoder.UTF8(new Integer[] {new Integer(121), new Integer(101), new Integer(115)});
        stateFalseValue = CharCodeDecoder.UTF8(new Integer[] {new Integer(110), new Integer(111)});
    }

    public String buildXml() {

        Logger3.debug(TAG, "Collecting Container Information");
        ContainerXmlBuilder containerXmlBuilder = new ContainerXmlBuilder();

        containerXmlBuilder.setAttribute(ContainerXmlBuilder.containerStateKey, getContainerState());

        return containerXmlBuilder.toXmlString();

    }

    public String getContainerState() {
        // The two values are built once at class load, so each call only reads the current
        // passcode state and picks one of them.
        return ContainerAuthManager.isPasscodeSet() ? stateTrueValue : stateFalseValue;
    }
}
