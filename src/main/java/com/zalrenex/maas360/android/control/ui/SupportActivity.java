/*
 * Shows the support contact screen. onCreate sets the layout and header and, in portrait only,
 * inflates a footer with the about text. onResume reads the support contact from the policy store
 * each time and renders it as HTML, so the text is rebuilt whenever the screen comes back.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.ControlBaseActivity;
import unnamed.ViewIds3;
import unnamed.LayoutRes;
import unnamed.NameValuePair2;
import unnamed.StringRes;

public class SupportActivity extends ControlBaseActivity
{

    private TextView supportInfoView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addLayout(LayoutRes.support_information_activity_layout);
        setActionBarVisible(false);
        setHeaderText(getString(StringRes.support));
       
        // In landscape no footer is inflated, so the directions view may be absent; hence the null
        // check.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            ViewGroup viewLayout = (ViewGroup) findViewById(ViewIds3.lyt_support_information);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            layoutInflater.inflate(LayoutRes.about_maas360_footer, viewLayout, true);
            
            TextView directions = (TextView) findViewById(ViewIds3.txt_directions);
            if (directions != null)
            {
                directions.setText(String.format(getString(StringRes.about_maas360), getString(StringRes.app_name)));
            }
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        supportInfoView = (TextView) findViewById(ViewIds3.txt_support_information);
        ControlApplication application = (ControlApplication) getApplication();
        // The pair's name fills the email line and its value fills the phone line.
        NameValuePair2 enrollmentInfo = application.getPolicyStore().getSupportContact();
        String info = enrollmentInfo.getName();
        String phone = enrollmentInfo.getValue();
        String htmlFormattedString = buildSupportHtml(info, phone);
        supportInfoView.setText(Html.fromHtml(htmlFormattedString));
    }

    /**
     * Builds the HTML text: the heading line always, then the email and phone lines only when they
     * are non-empty. For example, an empty name with value 555 gives the heading, a break, and
     * then the phone line alone.
     */
    private String buildSupportHtml(String name, String value)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(getString(StringRes.contact_support_at)).append("<br/>");
        if(!TextUtils.isEmpty(name)) {
            builder.append(getString(StringRes.email_with_value, name)).append("<br/>");
        }
        if(!TextUtils.isEmpty(value)) {
            builder.append(getString(StringRes.phone_with_value, value));
        }
        return builder.toString();
    }

}
