/*
 * Runnable that loads a file icon into an image view only if the view still has the tag it carried
 * when the icon request began.
 */
package com.zalrenex.maas360.android.control.container.ui.adapter;

import unnamed.ContainerGridAdapter;

class ContainerFragmentAdapter$1$1 implements Runnable {
    final ContainerFragmentAdapter$1 outer;

    ContainerFragmentAdapter$1$1(ContainerFragmentAdapter$1 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // This is a reference comparison, so a view that was retagged for another item in the
        // meantime is left untouched.
        if (outer.imageView.getTag() == outer.requestTag) {
            ContainerGridAdapter.loadFileIconFor(outer.loader, outer.iconFile, outer.imageView);
        }
    }
}
