/*
 * Holds one server action as plain fields with getters and setters, and copies all ten fields
 * through a Parcel in one fixed order. Several accessors are second names for the same field:
 * getId and getActionId, getType and getActionType, getData and getActionData, getValue and
 * getPublishTime, getTarget and getStatus, with setValue and setTarget writing the publish time
 * and the status. Execution time and result are set only by the nine-argument constructor or by
 * unparceling.
 */
package com.zalrenex.maas360.android.control.Dao.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One action sent by the server: a row of the action table (type, id, name, publish time, data,
 * execution time, download time, priority, status, result). It travels in intents as a
 * Parcelable, for example to the location service of a locate-device action.
 */
public class Action implements Parcelable {

    private String actionName;
    private String actionId;
    private int actionType;
    private String actionData;
    private String publishTime;
    private String executionTime;
    private String downloadTime;
    private int priority;
    private String status;
    private String result;

    /**
     * Leaves every field null or 0, for callers that fill it through the setters.
     */
    public Action() {
    }

    /**
     * Takes every field but the download time, which stays null until setDownloadTime is called.
     */
    public Action(String actionName, String actionId, int actionType, String actionData,
            String publishTime, String executionTime, int priority, String status, String result) {
        this.actionName = actionName;
        this.actionId = actionId;
        this.actionType = actionType;
        this.actionData = actionData;
        this.publishTime = publishTime;
        this.executionTime = executionTime;
        this.priority = priority;
        this.status = status;
        this.result = result;
    }

    public String getActionName() {
        return actionName;
    }

    public String getId() {
        return actionId;
    }

    public int getType() {
        return actionType;
    }

    public String getData() {
        return actionData;
    }

    /** The publish time, which the server sends as the Date parameter. */
    public String getValue() {
        return publishTime;
    }

    /** The action's status (EXECUTING, COMPLETE, ERROR...). */
    public String getTarget() {
        return status;
    }

    public void setName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionId() {
        return actionId;
    }

    public void setId(String actionId) {
        this.actionId = actionId;
    }

    public int getActionType() {
        return actionType;
    }

    public void setType(int actionType) {
        this.actionType = actionType;
    }

    public String getActionData() {
        return actionData;
    }

    public void setData(String actionData) {
        this.actionData = actionData;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setValue(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getExecutionTime() {
        return executionTime;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getStatus() {
        return status;
    }

    public void setTarget(String status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actionName);
        dest.writeString(actionId);
        dest.writeInt(actionType);
        dest.writeString(actionData);
        dest.writeString(publishTime);
        dest.writeString(executionTime);
        dest.writeString(downloadTime);
        dest.writeInt(priority);
        dest.writeString(status);
        dest.writeString(result);
    }

    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these five reads take name, id, type,
            // data and publish time in the order they were written; the null and 0 arguments are
            // placeholders overwritten just below.
            Action action = new Action(in.readString(), in.readString(), in.readInt(), in.readString(),
                    in.readString(), null, 0, null, null);
            // The remaining five values follow in writeToParcel's order: execution time, download
            // time, priority, status, result.
            action.executionTime = in.readString();
            action.downloadTime = in.readString();
            action.priority = in.readInt();
            action.status = in.readString();
            action.result = in.readString();
            return action;
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };
}
