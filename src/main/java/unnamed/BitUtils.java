package unnamed;

public class BitUtils {

    /**
     * Returns <code>true</code> if the bit pattern of the flag is present in the given flags.
     *
     * @param data the data from which to check the presence of the given flag.
     * @param flag the flag pattern.
     *
     * @return <code>true</code> if the bit pattern of the flag is present in the data.
     */
    public static boolean hasFlag(int data, int flag) {

        // Every bit of flag must be set. hasFlag(0b0110, 0b0010) is true and hasFlag(0b0100,
        // 0b0110) is false. A flag of 0 always matches.
        return (data & flag) == flag;
    }

    /**
     * Returns the given flags with the given flag added.
     *
     * @param flags the original flags.
     * @param flagToAdd the flag to add to the original flags.
     *
     * @return the modified flags.
     */
    public static int addFlag(int flags, int flagToAdd) {

        return flags | flagToAdd;
    }

    /**
     * Returns the given flags with the given flag removed.
     *
     * @param flags the original flags.
     * @param flagToRemove the flag to remove from the original flags.
     *
     * @return the modified flags.
     */
    public static int removeFlag(int flags, int flagToRemove) {

        // For example, removeFlag(0b0111, 0b0101) gives 0b0010. Bits that were not set stay unset.
        return flags & ~flagToRemove;
    }
}
