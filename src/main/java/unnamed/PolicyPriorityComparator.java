/*
 * Orders PolicyBundle objects by ascending priority for DevicePolicies.getPolicies; equal
 * priorities compare as 0.
 */
package unnamed;

import java.util.Comparator;

public class PolicyPriorityComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return comparePriority((PolicyBundle) o1, (PolicyBundle) o2);
    }

    public int comparePriority(PolicyBundle o1, PolicyBundle o2) {

        int result = 0;
        int priority = o1.getPriority();
        int priority1 = o2.getPriority();

        // Uses comparisons instead of subtraction, so extreme priority values cannot overflow the
        // result.
        if (priority > priority1) {
            result = 1;
        } else if (priority < priority1) {
            result = -1;
        }

        return result;

    }

}
