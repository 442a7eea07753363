package unnamed;

import java.util.List;

class StringListTypeToken extends TypeCapture<List<String>> {

}
