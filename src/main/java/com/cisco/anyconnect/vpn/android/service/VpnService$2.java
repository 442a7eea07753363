/*
 * An insertion-ordered map from text to Long that keeps at most ten entries; putting an eleventh
 * new key evicts the oldest one.
 */
package com.cisco.anyconnect.vpn.android.service;

import java.util.LinkedHashMap;
import java.util.Map;

final class VpnService$2
    extends LinkedHashMap<CharSequence, Long>
{

    VpnService$2()
    {
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<CharSequence, Long> entry)
    {
        return size() > 10;
    }

}
