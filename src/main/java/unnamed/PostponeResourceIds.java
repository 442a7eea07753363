package unnamed;

/**
 * holds the reference to the array resources for the postponement prompt feature
 * 
 *
 */
public final class PostponeResourceIds {

	
	/**
	 * Array resource ids for the postpone prompt options, by days and by hours.
	 */
	public static final int postpone_prompt_by_days_options                   =    R.array.postpone_prompt_by_days_options;
	public static final int postpone_prompt_by_hours_options                   =    R.array.postpone_prompt_by_hours_options;
}
