/*
 * Drawer listener that runs its owner's onSelected once, the first time the slide offset drops
 * below 0.1 as the drawer closes. The other callbacks do nothing.
 */
package unnamed;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerStateListener implements DrawerLayout.DrawerListener {
	   final DrawerItem owner;
	   boolean closed;

	    DrawerStateListener(final DrawerItem owner) {
	     this.owner = owner;
	    }

        @Override
        public void onDrawerSlide(View drawer, float slideOffset) {
            // The closed flag stops later slide events, which can still report offsets under 0.1,
            // from starting the action a second time.
            if(slideOffset < 0.1 && !closed) {
            	closed = true;
                owner.onSelected();            	
            }
        }

        @Override
        public void onDrawerOpened(View drawer) {
        }

        @Override
        public void onDrawerClosed(View drawer) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    }
