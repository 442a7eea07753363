package unnamed;

public enum PasscodeType {

	NUM_FOUR_DIGIT,
	
	/**
	 * Numeric passcode of any length
	 */
	NUM_ANY_LENGTH,
	
	/**
	 * Alphanumeric or Symbols Passcode 
	 */
	FULL_KEYPAD,
	
	/**
	 * This lone semicolon ends the constant list, so members may follow it.
	 */
	;
	
}
