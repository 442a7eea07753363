/*
 * Passcode holder: reads a value, sets mask, name and key, and checks a candidate.
 */
package unnamed;

public interface PasscodeStore2 {

	public abstract String getValue();
	
	public abstract void setValue(int mask);
	public abstract void setName(String name);
	public abstract void setKey(String key);
	
	public abstract boolean matches(String pass);

}
