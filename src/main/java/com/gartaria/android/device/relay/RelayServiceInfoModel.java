/*
 * Holds the observable status of a relay service and carries it across process boundaries as a
 * Parcelable: lifecycle state, start time, two command counters, source and target protocol info,
 * and the last error. Mutators change fields inside a lock on the instance, then call
 * notifyObservers. That call marks the model changed and passes the model itself to every
 * registered observer. Parcel writing and reading must use the same field order.
 */
package com.gartaria.android.device.relay;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartaria.android.communication.client.impl.protocol.ComProtocol;
import com.gartaria.android.communication.client.impl.protocol.ProtocolInfo;
import com.gartaria.android.device.device.impl.ui.UIUtil;

import java.util.Date;
import java.util.Observable;

public class RelayServiceInfoModel extends Observable implements Parcelable {
    public enum State {STARTING, RUNNING, STOPPED, STOPPING}

    public State state = State.STOPPED;
    public Date startTime;
    public int commandReceivedByRelayCount = 0;
    public int commandSentToTargetCount = 0;
    public ProtocolInfo sourceInfo = new ProtocolInfo();
    public ProtocolInfo targetInfo = new ProtocolInfo();
    private RelayServiceException lastError;

    public RelayServiceInfoModel() {
    }

    /**
     * True only for the two transitional states, STARTING and STOPPING, so callers can tell the
     * service is between lifecycle states.
     */
    public Boolean isLoadingState() {
        return state == State.STARTING
                || state == State.STOPPING;
    }

    public int getCommandReceivedByRelayCount() {
        return commandReceivedByRelayCount;
    }

    public int getCommandSentToTargetCount() {
        return commandSentToTargetCount;
    }

    /**
     * Entering RUNNING stamps startTime with the current time and any other state clears it, so
     * startTime is non-null only while running. Observers are notified after the lock is released.
     */
    public RelayServiceInfoModel setState(State state) {
        synchronized (this) {
            this.state = state;
            if (state == State.RUNNING) {
                startTime = new Date();
            } else {
                startTime = null;
            }
        }
        notifyObservers();
        return this;
    }

    public RelayServiceInfoModel incrementCommandReceivedByRelayCount() {
        synchronized (this) {
            commandReceivedByRelayCount++;
        }
        notifyObservers();
        return this;
    }

    public RelayServiceInfoModel incrementCommandSentToTargetCount() {
        synchronized (this) {
            commandSentToTargetCount++;
        }
        notifyObservers();
        return this;
    }

    /**
     * setChanged must come first because Observable skips notification while its changed flag is
     * clear. The model is passed as the argument so observers read the new values directly.
     */
    public void notifyObservers() {
        setChanged();
        super.notifyObservers(this);
    }

    /**
     * Copies type and connection status from the protocol but, unlike setSourceProtocol, sets no
     * description; neither method notifies observers.
     */
    public void setTargetProtocol(ComProtocol protocol) {
        synchronized (this) {
                targetInfo.type = protocol.getType();
                targetInfo.state = protocol.getConnectionStatus();
        }
    }

    public void setSourceProtocol(ComProtocol protocol) {
        synchronized (this) {
            sourceInfo.type = protocol.getType();
            sourceInfo.state = protocol.getConnectionStatus();
            sourceInfo.description = UIUtil.protocolToDescription(protocol);
        }
    }

    //////////////////////////////////////////////////////
    /////////////////// PARCELABLE ///////////////////////
    //////////////////////////////////////////////////////
    protected RelayServiceInfoModel(Parcel in) {
        this();
        // Reads fields in exactly the order writeToParcel writes them: state name, start millis,
        // sent count, received count, error, source info, target info. valueOf throws
        // IllegalArgumentException if the name matches no State constant.
        state = State.valueOf(in.readString());
        // writeToParcel stores a null startTime as 0, so any non-positive stamp reads back as a
        // null startTime.
        long timeStampStartTime = in.readLong();
        if (timeStampStartTime > 0) {
            startTime = new Date(timeStampStartTime);
        }
        commandSentToTargetCount = in.readInt();
        commandReceivedByRelayCount = in.readInt();
        lastError = in.readParcelable(RelayServiceException.class.getClassLoader());
        sourceInfo = in.readParcelable(ProtocolInfo.class.getClassLoader());
        targetInfo = in.readParcelable(ProtocolInfo.class.getClassLoader());
    }

    public static final Creator<RelayServiceInfoModel> CREATOR = new Creator<RelayServiceInfoModel>() {
        @Override
        public RelayServiceInfoModel createFromParcel(Parcel in) {
            return new RelayServiceInfoModel(in);
        }

        @Override
        public RelayServiceInfoModel[] newArray(int size) {
            return new RelayServiceInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(state.toString());
        parcel.writeLong((startTime != null) ? startTime.getTime() : 0);
        parcel.writeInt(commandSentToTargetCount);
        parcel.writeInt(commandReceivedByRelayCount);
        parcel.writeParcelable(lastError, i);
        parcel.writeParcelable(sourceInfo, i);
        parcel.writeParcelable(targetInfo, i);
    }


    @Override
    public String toString() {
        return "RelayInfoModel{" +
                "state=" + state +
                ", startTime=" + startTime +
                ", commandReceivedByRelayCount=" + commandReceivedByRelayCount +
                ", commandSentToTargetCount=" + commandSentToTargetCount +
                ", error=" + lastError +
                '}';
    }

    public void setLastError(RelayServiceException e) {
        this.lastError = e;
        notifyObservers();
    }

    public RelayServiceException getLastError() {
        return lastError;
    }

    /**
     * Resets lastError without notifying observers, unlike setLastError.
     */
    public void clearError() {
        this.lastError = null;
    }

    /**
     * Returns a model in STOPPED with zero counters and fresh ProtocolInfo objects, the same
     * values the field initialisers already give.
     */
    public static RelayServiceInfoModel createInitialState() {
        RelayServiceInfoModel relayServiceInfoModel = new RelayServiceInfoModel();
        relayServiceInfoModel.state = State.STOPPED;
        return relayServiceInfoModel;
    }
}
