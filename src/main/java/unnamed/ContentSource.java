/*
 * Supplies raw text content, which AppConfigurations reads and parses as JSON.
 */
package unnamed;

public interface ContentSource {
    String getContent();
}
