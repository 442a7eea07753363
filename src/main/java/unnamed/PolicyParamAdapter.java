/*
 * Supplies a list view with policy parameters, one row per entry. setParams swaps the list and
 * asks the view to redraw. getView reuses a recycled row when there is one and passes it to
 * bindParam. bindParam chooses an icon, a title and an optional summary line from each parameter's
 * button type. Label prefixes such as the blocked or installed text come from the application's
 * string resources.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;

import java.util.List;

public class PolicyParamAdapter extends BaseAdapter
{
    private List<UIPolicyParam> params;
    private Activity activity;

    public PolicyParamAdapter(Activity activity, List<UIPolicyParam> params)
    {
        this.activity = activity;
        this.params = params;
    }

    public void setParams(List<UIPolicyParam> params)
    {
        this.params = params;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the view shows no rows until setParams supplies data.
        return params != null ? params.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null only when the list is null; a position outside a non-null list goes
        // straight to List.get.
        return params != null ? params.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LinearLayout v = null;
        // A row is inflated only when there is none to recycle. A recycled row is rebound, but
        // CERT, KIOSK, KNOX and the default case set no icon, so in those cases the row keeps the
        // icon it last showed.
        if (convertView == null)
        {
            v = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.compliance, null);
        }
        else
        {
            v = (LinearLayout) convertView;
        }
        bindParam((UIPolicyParam) getItem(position), v);

        return v;
    }

    private void bindParam(UIPolicyParam uiPolicyParam, LinearLayout layout)
    {
        ImageView icon = (ImageView) layout.findViewById(R.id.compIcon);
        TextView name = (TextView) layout.findViewById(R.id.compName);
        TextView summary = (TextView) layout.findViewById(R.id.compSummary);
        // All six labels are looked up on every bind, whether or not the chosen case uses them.
        Resources res = ControlApplication.getInstance().getResources();
        String enabled = res.getString(R.string.enabled);
        String uninstalled = res.getString(R.string.uninstalled);
        String installed = res.getString(R.string.installed);
        String blocked = res.getString(R.string.blocked);
        String upgrade = res.getString(R.string.upgrade);
        String change = res.getString(R.string.change);
        // Binding is skipped when the item, the name view or the icon view is missing; the summary
        // view is not checked.
        if (uiPolicyParam != null && name != null && icon != null)
        {
            String displayTitle = uiPolicyParam.displayText;
            String displayValue = uiPolicyParam.displaySummary;
            // Each case sets the icon, decides whether the title gets a label prefix and decides
            // whether displaySummary survives. An empty displayValue later hides the summary row.
            switch (uiPolicyParam.buttonType)
            {
                case ENABLE:
                    icon.setImageResource(R.drawable.add_green);
                    displayValue = "";
                    break;
                case BLOCK:
                    // Example: Blocked <package name>
                    icon.setImageResource(R.drawable.add_green);
                    displayTitle = blocked + " " + uiPolicyParam.displayText;
                    displayValue = uiPolicyParam.displaySummary;
                    break;
                case DISABLE:
                    icon.setImageResource(R.drawable.add_green);
                    displayValue = "";
                    break;
                case UNINSTALL:
                    // Example: Uninstalled <package name>
                    icon.setImageResource(R.drawable.app_compliance_enforced);
                    displayTitle = uninstalled + " " + uiPolicyParam.displayText;
                    displayValue = uiPolicyParam.displaySummary;
                    break;
                case INSTALL:
                    // Example: Installed <package name>
                    icon.setImageResource(R.drawable.app_compliance_enforced);
                    displayTitle = installed + " " + uiPolicyParam.displayText;
                    displayValue = "";
                    break;
                case UPDATE:
                    // Example: Upgrade <package name>
                    icon.setImageResource(R.drawable.app_compliance_enforced);
                    displayTitle = upgrade + " " + uiPolicyParam.displayText;
                    displayValue = "";
                    break;
                // RULE and MALWARE keep the original title and summary and only set the red icon.
                case RULE:
                    icon.setImageResource(R.drawable.close_red);
                    break;
                case MALWARE:
                    icon.setImageResource(R.drawable.close_red);
                    break;
                case EMAIL:
                    displayValue = "";
                    icon.setImageResource(R.drawable.email);
                    break;
                case VPN:
                    displayValue = "";
                    icon.setImageResource(R.drawable.vpn);
                    break;
                // These three button types leave the icon unchanged and only clear the summary.
                case CERT:
                case KIOSK:
                case KNOX:
                    displayValue = "";
                    break;
                // Unlike most cases, this one keeps displaySummary as the summary line.
                case NONE:
                    // Example: Change email passcode
                    displayTitle = change + " " + uiPolicyParam.displayText;
                    icon.setImageResource(R.drawable.change_passcode);
                    break;
                case SETTING:
                    icon.setImageResource(R.drawable.add_green);
                    displayValue = "";
                    break;
                case REENABLE:
                    // For instance, a displayText of Camera becomes the enabled label, a space and
                    // Camera, with no summary line.
                    displayTitle = enabled + " " + uiPolicyParam.displayText;
                    displayValue = "";
                    icon.setImageResource(R.drawable.add_green);
                    break;
                case AVENGER:
                case NATIVE_DPC:
                    icon.setImageResource(R.drawable.add_green);
                    displayValue = "";
                    break;
                case ENCRYPT_DEVICE:
                    displayValue = "";
                    icon.setImageResource(R.drawable.add_green);
                    break;
                case ENCRYPT_DEVICE_SET_PIN:
                    displayValue = "";
                    icon.setImageResource(R.drawable.change_passcode);
                    break;
                case ENCRYPT_EXTERNAL_SDCARD:
                    displayValue = "";
                    icon.setImageResource(R.drawable.add_green);
                    break;
                // This is the only case whose summary comes from a fixed resource string rather
                // than from the parameter.
                case CHANGE_ACCOUNT:
                    displayValue = res.getString(R.string.update_corp_credentials_summary);
                    icon.setImageResource(R.drawable.new_policy);
                    break;
                // Any other button type keeps displayText as the title, clears the summary and
                // sets no icon.
                default:
                    displayValue = "";
                    break;
            }

            name.setText(displayTitle);
            // The summary line is shown only when DeviceUtils.isNotEmpty accepts displayValue;
            // otherwise View.GONE removes its space. VISIBLE is set again explicitly because a
            // recycled row may have been hidden by an earlier bind.
            if (!DeviceUtils.isNotEmpty(displayValue))
            {
                summary.setVisibility(View.GONE);
            }
            else
            {
                summary.setText(displayValue);
                summary.setVisibility(View.VISIBLE);
            }

        }

    }

}
