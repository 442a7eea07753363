/*
 * Flattens each of the three lists into a list of maps and writes them through ModelStreams in the
 * order events, sessions, settings. readFromString reads three objects in that same order and
 * rebuilds each list through the element type's fromMap. A null list is written as null and read
 * back as null, while an empty list comes back empty. remoteDriverVersion is accepted but not
 * consulted.
 */
package com.zalrenex.maas360.android.ipc.model.analytics;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.model.v1.ModelStreams;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The analytics one app hands over: its events, sessions and settings. The application id is not
 * part of the bytes; the store keeps it beside them.
 */
public class MaaS360AnalyticsData implements IMaaS360Parcelable {

    private String applicationId;
    private List<MaaS360AnalyticsEvent> events;
    private List<MaaS360AnalyticsSession> sessions;
    private List<MaaS360AnalyticsSetting> settings;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * The list itself is returned, not a copy, so a caller's changes alter this object and what
     * writeToString writes next.
     */
    public List<MaaS360AnalyticsEvent> getMaaS360AnalyticsEventList() {
        return events;
    }

    public List<MaaS360AnalyticsSession> getMaaS360AnalyticsSessionList() {
        return sessions;
    }

    public List<MaaS360AnalyticsSetting> getMaaS360AnalyticsSettingList() {
        return settings;
    }

    @Override
    public byte[] writeToString() {
        // null is kept apart from an empty list, so the reader can give back null rather than an
        // empty list.
        ArrayList<HashMap<String, Object>> eventMaps = null;
        if (events != null) {
            eventMaps = new ArrayList<HashMap<String, Object>>();
            for (MaaS360AnalyticsEvent event : events) {
                eventMaps.add(event.toMap());
            }
        }
        ArrayList<HashMap<String, Object>> sessionMaps = null;
        if (sessions != null) {
            sessionMaps = new ArrayList<HashMap<String, Object>>();
            for (MaaS360AnalyticsSession session : sessions) {
                sessionMaps.add(session.toMap());
            }
        }
        ArrayList<HashMap<String, Object>> settingMaps = null;
        if (settings != null) {
            settingMaps = new ArrayList<HashMap<String, Object>>();
            for (MaaS360AnalyticsSetting setting : settings) {
                settingMaps.add(setting.toMap());
            }
        }
        // The reader depends on this exact order of three objects; reordering here without
        // changing readFromString would put sessions into events.
        return ModelStreams.write(eventMaps, sessionMaps, settingMaps);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFromString(byte[] in, int remoteDriverVersion) throws IOException, ClassNotFoundException {
        // Exactly three objects are read, matching the three written.
        ObjectInputStream objectStream = ModelStreams.read(in);
        // Only the List type is checked here; a wrong element type fails later, as a
        // ClassCastException in the loop below.
        List<HashMap<String, Object>> eventMaps = (List<HashMap<String, Object>>) objectStream.readObject();
        List<HashMap<String, Object>> sessionMaps = (List<HashMap<String, Object>>) objectStream.readObject();
        List<HashMap<String, Object>> settingMaps = (List<HashMap<String, Object>>) objectStream.readObject();
        // Each list is reset before it is rebuilt, so stale data is not kept. For example, events
        // holding two items and bytes holding null leave events null.
        events = null;
        if (eventMaps != null) {
            events = new ArrayList<MaaS360AnalyticsEvent>();
            for (HashMap<String, Object> map : eventMaps) {
                events.add(MaaS360AnalyticsEvent.fromMap(map));
            }
        }
        sessions = null;
        if (sessionMaps != null) {
            sessions = new ArrayList<MaaS360AnalyticsSession>();
            for (HashMap<String, Object> map : sessionMaps) {
                sessions.add(MaaS360AnalyticsSession.fromMap(map));
            }
        }
        settings = null;
        if (settingMaps != null) {
            settings = new ArrayList<MaaS360AnalyticsSetting>();
            for (HashMap<String, Object> map : settingMaps) {
                settings.add(MaaS360AnalyticsSetting.fromMap(map));
            }
        }
    }
}
