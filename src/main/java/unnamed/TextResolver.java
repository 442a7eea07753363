/*
 * Returns the standard name for a recognised package once migration is done; otherwise returns the
 * input unchanged.
 */
package unnamed;

public class TextResolver
{
    public static String resolveString(String inputString)
    {
        if (!AppControlType.isSamsungPackage(inputString)
            || !SamsungMigration.isMigrationDone())
            return inputString;
        return AppControlType.getStandardFromSamsung(inputString);
    }
}
