/*
 * Builds a SQL selection string by appending to one buffer in exactly the order of the chained
 * calls. Values are turned into text as they are, with no quoting or escaping, and no spaces are
 * added around comparison operators. beginGroup and endGroup are aliases for the parentheses.
 */
package unnamed;

public class SelectionBuilder {


	private StringBuffer buffer = null;
	
	public SelectionBuilder () 
	{
		buffer = new StringBuffer();
	}
	
	public SelectionBuilder appendRaw(String rawString)
	{
		buffer.append(rawString);
		return this;
	}
	
	public SelectionBuilder column(String columnName)
	{
		return appendRaw(columnName);
	}

	public SelectionBuilder lessThan(Object value)
	{
		// For example, column("age").lessThan(30).and().column("name").equalTo("'x'") gives age<30
		// AND name='x'.
		buffer.append("<" + value);
		return this;
	}

	public SelectionBuilder lessOrEqual(Object value) 
	{
		buffer.append("<=" +value);
		return this;
	}
	
	public SelectionBuilder equalTo(Object value) 
	{
		buffer.append("="+value);
		return this;
	}
	
	public SelectionBuilder notEqualTo(Object value) 
	{
		buffer.append("!="+value);
		return this;
	}
	
	
	public SelectionBuilder and() 
	{
		buffer.append(" AND ");
		return this;
	}
	
	public SelectionBuilder or() 
	{
		buffer.append(" OR ");
		return this;
	}
	
	public SelectionBuilder openParen() 
	{
		buffer.append("(");
		return this;
	}
	
	public SelectionBuilder closeParen() 
	{
		buffer.append(")");
		return this;
	}
	
	public SelectionBuilder beginGroup()
	{
		return openParen();
	}

	public SelectionBuilder endGroup()
	{
		return closeParen();
	}

	@Override
	public String toString() {
		return buffer.toString();
	}

}
