/*
 * On click, installs a fresh DrawerStateListener for this item and closes the left drawer. That
 * listener runs the item's action while the drawer closes. A new listener per click means its
 * one-shot flag starts clear each time.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;

class DrawerItemClickListener implements View.OnClickListener {

    final DrawerItem item;

    DrawerItemClickListener(final DrawerItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        item.drawerLayout.setDrawerListener(new DrawerStateListener(item));
        item.drawerLayout.closeDrawer(Gravity.LEFT);
    }

}
