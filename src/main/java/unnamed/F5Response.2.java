package unnamed;

import java.util.List;
import java.util.Map;

/**Internal class holding a parsed f5 response.
 *
 */
class F5Response {
    /**
     * Any field is null when the client response lacked it.
     */
    String code;
    String errorMessage;
    String id;
    List<NamedValue> configurations;
    Map<String, String> certificates;
}
