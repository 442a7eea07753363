/*
 * Holds one mutable row of compliance status: type, name, summary, optional subtitle, icon, badge
 * count and an enabled flag. Summary has no setter and is fixed by a constructor. Equality and
 * hashing compare by content, so items can be matched inside collections.
 */
package unnamed;

import android.graphics.Bitmap;

public class ComplianceItem
{
    /**
     * Starts true, so the no-argument and summary-only constructors also yield enabled items.
     */
    private boolean enabled = true;
    private int type;
    private String name;
    private String summary;
    private String subtitle;
    private Bitmap icon = null;
    private boolean hidden = false;
    private int position = 0;
    private int badgeCount = 0;

    public ComplianceItem()
    {
    }

    public ComplianceItem(int type, String name, String summary)
    {
        this.type = type;
        this.name = name;
        this.summary = summary;
        enabled = true;
    }

    public ComplianceItem(String summary)
    {
        this.summary = summary;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSummary()
    {
        return summary;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public Bitmap getIcon()
    {
        return icon;
    }

    public void setIcon(Bitmap icon)
    {
        this.icon = icon;
    }

    public void setBadgeCount(int count)
    {
        badgeCount = count;
    }

    public int getBadgeCount()
    {
        return badgeCount;
    }

    /**
     * Combines enabled, badgeCount, subtitle, summary and name with the multiplier 31. The values
     * 1231 and 1237 are the ones Boolean.hashCode gives for true and false, and null strings add
     * 0. Type, icon, hidden and position are left out, the same as in equals.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + (enabled ? 1231 : 1237);
        result = prime * result + badgeCount;
        result = prime * result + ((subtitle == null) ? 0 : subtitle.hashCode());
        result = prime * result + ((summary == null) ? 0 : summary.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    /**
     * Two items are equal when they have the same class and agree on badgeCount, enabled,
     * subtitle, summary and name, where a null string equals only null. Items that differ only in
     * type or icon compare equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ComplianceItem other = (ComplianceItem) obj;
        if (badgeCount != other.badgeCount)
            return false;
        if (enabled != other.enabled)
            return false;
        if (subtitle == null)
        {
            if (other.subtitle != null)
                return false;
        }
        else
            if (!subtitle.equals(other.subtitle))
                return false;
        if (summary == null)
        {
            if (other.summary != null)
                return false;
        }
        else
            if (!summary.equals(other.summary))
                return false;
        if (name == null)
        {
            if (other.name != null)
                return false;
        }
        else
            if (!name.equals(other.name))
                return false;
        return true;
    }

}
