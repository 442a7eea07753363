/*
 * Pairs a list of compliance items with a readiness flag, so a loader can deliver both as one
 * result.
 */
package unnamed;

import java.util.List;

public class ComplianceData
{
    private List<ComplianceItem> items;
    private boolean ready;

    public List<ComplianceItem> getItems()
    {
        return items;
    }

    public ComplianceData(List<ComplianceItem> items, boolean ready)
    {
        this.items = items;
        this.ready = ready;
    }


}
