/*
 * Simple name and value holder. Both fields start as empty strings.
 */
package unnamed;

public class NameValuePair2 {
	
	private String name = "";
	private String value = "";
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

}
