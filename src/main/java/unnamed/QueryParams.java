/*
 * Takes a query operator and tag-value pairs passed to submitWithOptions requests.
 */
package unnamed;

public class QueryParams {

	public void setOperator(QueryOperator operator) {
		
	}

	public void addParam(String queryTag, String param) {
		
	}

	public String toQueryString() {
		return null;
	}

}
