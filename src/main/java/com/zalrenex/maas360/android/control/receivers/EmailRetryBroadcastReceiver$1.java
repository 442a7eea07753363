/*
 * Runnable that raises its running thread to top priority, then has a new EmailRetryScheduler
 * schedule an email retry with the captured context.
 */
package com.zalrenex.maas360.android.control.receivers;

import android.content.Context;

import unnamed.EmailRetryScheduler;

class EmailRetryBroadcastReceiver$1
  implements Runnable
{

  EmailRetryBroadcastReceiver$1(EmailRetryBroadcastReceiver receiver, Context context)
  {
    this.receiver = receiver;
    this.context = context;
  }

  public void run()
  {
    // Changes whichever thread calls run, and the priority stays set after run returns.
    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    (new EmailRetryScheduler()).scheduleRetry(context);
  }

  private final EmailRetryBroadcastReceiver receiver;
  private final Context context;
}
