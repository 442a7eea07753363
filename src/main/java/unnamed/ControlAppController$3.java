/*
 * A completion listener for the control agent whose prepared intents always carry
 * enrollment.isBulkEnrollment set to true.
 */
package unnamed;

import android.content.Intent;

class ControlAppController$3 extends ControlAgentCompletionIntent
{
  ControlAppController$3(ControlAppController controller)
  {
    super(controller);
  }
  
  @Override
  protected void prepareIntent(Intent intent)
  {
    intent.putExtra("enrollment.isBulkEnrollment", true);
  }
}
