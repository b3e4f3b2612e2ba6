/*
 * A relay error carrying a RelayErrorCode value and a detail text, made parcelable for Android
 * IPC. The parcel holds code, message and detail in that order. Reading rebuilds the object
 * through the code-and-message constructor and then restores detail. The public cause field is
 * never written to the parcel, so it is null after unparceling. It is also separate from
 * Throwable's own cause, which these constructors never set.
 */
package com.gartaria.android.device.relay;

import android.os.Parcel;
import android.os.Parcelable;

public class RelayServiceException extends Exception implements Parcelable {


    public static final Creator<RelayServiceException> CREATOR = new Creator<RelayServiceException>() {
        @Override
        public RelayServiceException createFromParcel(Parcel source) {
            return new RelayServiceException(source);
        }

        @Override
        public RelayServiceException[] newArray(int size) {
            return new RelayServiceException[size];
        }
    };

    /**
     * The read order must match writeToParcel: int code, then message, then detail.
     */
    protected RelayServiceException(Parcel source) {
        this(source.readInt(),source.readString());
        detail = source.readString();
    }

    public int code;
    public Throwable cause;
    public String detail;

    public RelayServiceException(int code) {
        // For example, code 9 gives "Relay service error (error code: 9)".
        super("Relay service error (error code: " + code + ")");
        this.code = code;
    }

    RelayServiceException(int code, String errorMessage) {
        super(errorMessage);
        this.code = code;
    }
    
    public RelayServiceException(int code, Throwable cause) {
        this(code);
        this.cause = cause;
        // The cause must not be null. Its message becomes the default detail.
        this.detail = cause.getMessage();
    }

    public RelayServiceException(int code, Throwable cause, String msg) {
        this(code, cause);
        // The given text replaces the cause's message as detail. getMessage keeps the generic
        // coded text.
        this.detail = msg;
    }

    public String getDetail() {
        return detail;
    }

    public int getCode() {
        return code;
    }


    @Override
    public int describeContents() {
        // Zero, because the parcel holds only an int and strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(getMessage());
        dest.writeString(detail);
    }
}
