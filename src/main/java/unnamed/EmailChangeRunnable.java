/*
 * UI-thread step of the email observer: reloads the badge count, which the activity applies only
 * while resumed.
 */
package unnamed;

class EmailChangeRunnable implements Runnable{

    final EmailChangeObserver observer;

    EmailChangeRunnable( EmailChangeObserver emailChangeObserver){
        this.observer = emailChangeObserver;
    }

    @Override
    public void run() {
        Logger3.debug( ContainerAuthActivity.TAG, "will load email changes" );
        observer.activity.loadEmailCount();
    }

}
