/*
 * Holds a workplace account's fixed type and name and a changeable password; setPassword returns
 * the account itself so calls can be chained.
 */
package unnamed;

public class WorkplaceAccount implements Cloneable {
	private final String type;
	private final String name;
	private String password;

	public WorkplaceAccount(String type, String name) {
		this.type = type;
		this.name = name;
	}

	public WorkplaceAccount setPassword(String password) {
		this.password = password;
		return this;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	@Override protected Object clone() {
		// Builds a new account instead of calling super.clone, copying the password through the
		// chained setter.
		return new WorkplaceAccount(type, name).setPassword(password);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("WorkplaceAccount{");
		sb.append("type='").append(type).append('\'');
		sb.append(", name='").append(name).append('\'');
		// The password is masked, so toString never exposes it.
		sb.append(", password='").append("*******").append('\'');
		sb.append('}');
		return sb.toString();
	}
}
