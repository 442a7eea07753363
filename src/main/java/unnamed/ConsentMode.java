/*
 * Three consent choices, each carrying a fixed integer code from 1 to 3.
 */
package unnamed;

public enum ConsentMode
{
	ACCEPT_ALL(1),
	REJECT_ALL(2),
	PROMPT(3);

	private final int value;
	   
    private ConsentMode(int value) {
        this.value = value;
    }

    public int getValue()
	{
		return value;
	}



}
