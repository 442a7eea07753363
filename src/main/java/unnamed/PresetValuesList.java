package unnamed;

import java.util.ArrayList;

/**
 * The list type of a SamsungPolicyHandler field that no code fills or reads; it starts empty.
 */
class PresetValuesList extends ArrayList<String> {
}
