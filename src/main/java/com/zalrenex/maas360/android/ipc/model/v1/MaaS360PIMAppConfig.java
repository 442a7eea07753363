/*
 * Holds the PIM app's consent mode, five shortcut names with a validity flag for each, and
 * certificate pinning settings, and turns them into bytes and back through ModelStreams. The full
 * constructor fills it for sending, and the empty constructor plus readFromString fills it on
 * receipt. The thirteen values must be read in the order and boxed types in which writeToString
 * wrote them.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConsentMode;

/**
 * Configuration of the PIM app: certificate consent mode, branded shortcut names and whether they
 * are valid, and the pinned certificates.
 */
public class MaaS360PIMAppConfig implements IMaaS360Parcelable {

    /**
     * A ConsentMode value passes ModelStreams' read filter only when its class is an enum under
     * the com.zalrenex.maas360. or unnamed. prefixes. Any other class in this slot makes
     * readFromString fail with InvalidClassException.
     */
    private ConsentMode consentMode;
    private String mailShortcutName;
    private String calendarShortcutName;
    private String contactsShortcutName;
    private String notesShortcutName;
    private String tasksShortcutName;
    /**
     * The validity flags run in a different order from the names: contacts comes before calendar.
     * The constructor, writeToString and readFromString all use this flag order, so a new flag
     * must follow it in all three.
     */
    private boolean mailShortcutNameValid;
    private boolean contactsShortcutNameValid;
    private boolean calendarShortcutNameValid;
    private boolean notesShortcutNameValid;
    private boolean tasksShortcutNameValid;
    private boolean certPinningEnabled;
    private List<X509Certificate> certPinningSet;

    public MaaS360PIMAppConfig() {
    }

    public MaaS360PIMAppConfig(ConsentMode consentMode,
            String mailShortcutName,
            String calendarShortcutName,
            String contactsShortcutName,
            String notesShortcutName,
            String tasksShortcutName,
            boolean mailShortcutNameValid,
            boolean contactsShortcutNameValid,
            boolean calendarShortcutNameValid,
            boolean notesShortcutNameValid,
            boolean tasksShortcutNameValid,
            boolean certPinningEnabled,
            List<X509Certificate> certPinningSet) {
        this.consentMode = consentMode;
        this.mailShortcutName = mailShortcutName;
        this.calendarShortcutName = calendarShortcutName;
        this.contactsShortcutName = contactsShortcutName;
        this.notesShortcutName = notesShortcutName;
        this.tasksShortcutName = tasksShortcutName;
        this.mailShortcutNameValid = mailShortcutNameValid;
        this.contactsShortcutNameValid = contactsShortcutNameValid;
        this.calendarShortcutNameValid = calendarShortcutNameValid;
        this.notesShortcutNameValid = notesShortcutNameValid;
        this.tasksShortcutNameValid = tasksShortcutNameValid;
        this.certPinningEnabled = certPinningEnabled;
        // The list is copied into an ArrayList, so later changes to the caller's list do not reach
        // this object. Null stays null in memory but is written as an empty list.
        this.certPinningSet = certPinningSet == null ? null : new ArrayList<X509Certificate>(certPinningSet);
    }

    @Override
    public byte[] writeToString() {
        // Each argument is one object in the stream, in the order the reader expects. The booleans
        // are boxed to Boolean, and certPinningSet is replaced by DER-encoded bytes. Returns null
        // if writing fails.
        return ModelStreams.write(consentMode,
                mailShortcutName,
                calendarShortcutName,
                contactsShortcutName,
                notesShortcutName,
                tasksShortcutName,
                mailShortcutNameValid,
                contactsShortcutNameValid,
                calendarShortcutNameValid,
                notesShortcutNameValid,
                tasksShortcutNameValid,
                certPinningEnabled,
                ModelStreams.encode(certPinningSet));
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        consentMode = (ConsentMode) objectStream.readObject();
        mailShortcutName = (String) objectStream.readObject();
        calendarShortcutName = (String) objectStream.readObject();
        contactsShortcutName = (String) objectStream.readObject();
        notesShortcutName = (String) objectStream.readObject();
        tasksShortcutName = (String) objectStream.readObject();
        // The five flags start here and are read in mail, contacts, calendar, notes, tasks order,
        // matching the write side.
        mailShortcutNameValid = (Boolean) objectStream.readObject();
        contactsShortcutNameValid = (Boolean) objectStream.readObject();
        calendarShortcutNameValid = (Boolean) objectStream.readObject();
        notesShortcutNameValid = (Boolean) objectStream.readObject();
        tasksShortcutNameValid = (Boolean) objectStream.readObject();
        certPinningEnabled = (Boolean) objectStream.readObject();
        // Decoded into a fresh list. A list that was empty or null when written comes back empty.
        certPinningSet = ModelStreams.decode(objectStream.readObject());
    }
}
