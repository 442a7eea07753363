/*
 * Names the operator values QueryParams.setOperator accepts: AND and OR.
 */
package unnamed;

public enum QueryOperator {
	AND,
	OR;
}
