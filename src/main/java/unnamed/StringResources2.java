/*
 * Declares four int constants named for auth and passcode texts, all beginning with 0x7f09 and
 * inlined into callers at compile time.
 */
package unnamed;

public final class StringResources2
{

    public static final int activity_auth_register_special_characters=0x7f090000;


    public static final int activity_auth_special_character_req=0x7f090001;


    public static final int passcode_cannot_be_in_history = 0x7f090003;


    public static final int passcode_length_atleast_special_characters = 0x7f090004;

}
