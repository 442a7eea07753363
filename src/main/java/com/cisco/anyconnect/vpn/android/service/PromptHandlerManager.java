/*
 * Keeps a stack of remote prompt handlers in which the top entry is the active one, and tells its
 * owner through IPromptHandlerManagerCB whenever that active entry may have changed. Each handler
 * is also registered in a RemoteCallbackList subclass, which reports when the handler's process
 * dies so the entry can be dropped from the stack. Handlers are matched by their Binder, not by
 * object identity, so a fresh proxy for an already registered Binder counts as the same handler.
 * Registering an existing handler first unregisters it, which moves it to the top.
 */
package com.cisco.anyconnect.vpn.android.service;

import com.cisco.anyconnect.vpn.android.util.AppLog;

import android.os.IInterface;
import android.os.RemoteCallbackList;

import java.util.Iterator;
import java.util.Stack;

final class PromptHandlerManager {

    private static final String ENTITY_NAME = "PromptHandlerManager";

    // notified whenever the active prompt handler changes
    interface IPromptHandlerManagerCB {
        void onActivePromptHandlerChange();
    }

    private final IPromptHandlerManagerCB mCallback;
    private final Stack<IPromptHandler> mStack = new Stack<IPromptHandler>();
    /**
     * Passing this lets the tracker reach removeFromStack when a handler's Binder dies.
     */
    private BinderTracker<IPromptHandler> mBinderTracker = new BinderTracker<IPromptHandler>(this);

    class BinderTracker<E extends IInterface> extends RemoteCallbackList<E> {
        final PromptHandlerManager promptHandlerManager;
        BinderTracker(PromptHandlerManager phMgr) {
            promptHandlerManager = phMgr;
        }

        @Override
        public void onCallbackDied(E callback) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "prompt handler died :-(");
            super.onCallbackDied(callback);
            // Removing the dead handler here also fires onActivePromptHandlerChange when it was
            // the active one.
            promptHandlerManager.removeFromStack((IPromptHandler)callback);
        }
    }

    /* Ctor - Must submit a reference to an implementation of IPromptHandlerManagerCB
     * which will receive callbacks when the events of interest occur
     */
    public PromptHandlerManager(final IPromptHandlerManagerCB callback) {
        if (callback == null) {
            throw new IllegalArgumentException("unexpected null callback");
        }

        mCallback = callback;
    }

    public boolean registerPromptHandler(final IPromptHandler promptHandler) {
        if (promptHandler == null) {
            throw new IllegalArgumentException("unexpected null promptHandler");
        }
        AppLog.dt("registering prompt handler: " + promptHandler.asBinder());

        // Registering the same Binder again removes the old entry first, so the handler appears
        // once and ends on top. If the old entry was active, the callback fires during the
        // unregister and again after the push.
        if (promptHandlerExists(promptHandler)) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_WARN, ENTITY_NAME,
                "Attempting to register a registered PromptHandler. Unregistering previous.");
            if (!unregisterPromptHandler(promptHandler)) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Failed to unregister previous instance of PromptHandler");
            }
        }

        // If the RemoteCallbackList rejects the handler, the stack is left as it is and no
        // callback fires.
        if (!mBinderTracker.register(promptHandler)) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "RemoteCallbackList register failed");
            return false;
        } else {
            // add appends to the end of the Vector that Stack is built on, which is the top that
            // peek returns, so the new handler becomes active.
            mStack.add(promptHandler);
            mCallback.onActivePromptHandlerChange();
            return true;
        }
    }

    public boolean unregisterPromptHandler(final IPromptHandler promptHandler) {
        if (promptHandler == null) {
            throw new IllegalArgumentException("unexpected null promptHandler");
        }
        AppLog.dt("unregistering prompt handler: " + promptHandler.asBinder());

        // A handler the tracker does not know is still removed from the stack, but the method then
        // returns false.
        if (!mBinderTracker.unregister(promptHandler)) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "cannot RemoteCallbackList unregister failed");
            //remove anyway
            removeFromStack(promptHandler);
        } else if (!removeFromStack(promptHandler)) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "failed to unregister because PromptHandler could not be found.");
        } else {
            return true;
        }

        return false;
    }

    public IPromptHandler getActivePromptHandler() {
        // Returns null when no handler is registered.
        return mStack.empty() ? null : mStack.peek();
    }

    private boolean isSamePromptHandler(final IPromptHandler promptHandler1, final IPromptHandler promptHandler2) {
        // A null on either side counts as not the same handler.
        return promptHandler1 != null && promptHandler2 != null ?
                promptHandler1.asBinder().equals(promptHandler2.asBinder()) : false;
    }

    private boolean promptHandlerExists(final IPromptHandler promptHandler) {
        for (final IPromptHandler ph : mStack) {
            if (isSamePromptHandler(promptHandler, ph)) {
                return true;
            }
        }
        return false;
    }

    private boolean isActivePromptHandler(final IPromptHandler ph) {
        return mStack.empty() ? false : isSamePromptHandler(ph, mStack.peek());
    }

    /**
     * Removes the first entry that matches by Binder, scanning from the bottom of the stack. The
     * owner is notified only when that entry was on top; removing a lower entry leaves the active
     * handler unchanged. Returns false when the stack is empty or nothing matches.
     */
    final boolean removeFromStack(final IPromptHandler ph) {
        if (!mStack.empty()) {
            IPromptHandler sameAuthHandler = null;

            for (final IPromptHandler ah : mStack) {
                if (isSamePromptHandler(ph, ah)) {
                    sameAuthHandler = ah;
                    break;
                }
            }

            if (sameAuthHandler != null) {
                final boolean activeChanged = isActivePromptHandler(sameAuthHandler);
                mStack.remove(sameAuthHandler);
                if (activeChanged) {
                    mCallback.onActivePromptHandlerChange();
                }

                return true;
            }
        }
        return false;
    }
}
