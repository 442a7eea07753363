package unnamed;

/**
 * One value of a policy payload: a string, a scalar (boolean or number), an array or a
 * dictionary. Policies cast it to the kind that they expect.
 */
public abstract class ConfigValue {
}
