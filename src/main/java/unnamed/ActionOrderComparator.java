package unnamed;

import com.zalrenex.maas360.android.control.Dao.model.Action;

import java.util.Comparator;

/**
 * Orders actions by priority, lowest first. Equal priorities return 0, so no other field breaks ties.
 */
class ActionOrderComparator implements Comparator<Action> {
    ActionOrderComparator(DevicePolicyEnforcer enforcer) {
        this.enforcer = enforcer;
    }

    final DevicePolicyEnforcer enforcer;
    @Override
    public int compare(Action act1, Action act2) {
        return compareActions(act1, act2);
    }

    public int compareActions(Action act1, Action act2) {
        int res = 0;
        if (act1.getPriority() < act2.getPriority()) {
            res = -1;
        } else if (act1.getPriority() > act2.getPriority()) {
            res = 1;
        }
        return res;
    }
}
