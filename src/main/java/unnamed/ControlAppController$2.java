/*
 * A control agent completion listener that marks every intent it prepares as a bulk enrollment by
 * setting the enrollment.isBulkEnrollment extra to true.
 */
package unnamed;

import android.content.Intent;

class ControlAppController$2 extends ControlAgentCompletionIntent
{
  ControlAppController$2(ControlAppController controller)
  {
    super(controller);
  }
  
  @Override
  protected void prepareIntent(Intent intent)
  {
    intent.putExtra("enrollment.isBulkEnrollment", true);
  }
}
