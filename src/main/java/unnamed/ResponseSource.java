/*
 * Returns an Asn1Primitive from each fetch call and reports read failures as IOException.
 */
package unnamed;

import java.io.IOException;

public interface ResponseSource {
  Asn1Primitive fetch() throws IOException;
}
