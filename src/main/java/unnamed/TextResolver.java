package unnamed;

public class TextResolver
{
    /**
     * Returns the input unchanged unless it is mapped and migration is done.
     */
    public static String resolveString(String inputString)
    {
        if (!DeviceUtils2.isMapped(inputString)
            || !SamsungMigration.isMigrationDone())
            return inputString;
        return DeviceUtils2.mapName(inputString);
    }
}
