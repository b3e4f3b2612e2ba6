/*
 * Holds an object, instance and resource address, each a 16-bit value, built either from six
 * big-endian bytes or from a slash path such as /1027//1. A missing part is stored as 0xFFFF, and
 * getPath prints such an instance as an empty segment, so /1027//1 round-trips. The static strings
 * are path fragments: ID_OBJ_VAR is "/1029/", and ID_PROFILE_ALIAS equals ID_VAR_VALUE_WRITE,
 * "/5".
 */
package com.gartaria.android.device.api.client.request;

public class Header {
    private static final String TAG = "Header";
    public final static int ID_LEN = 16;
    public final static int PWD_LEN = 16;
    public final static int INTERFACE_LOCK_HASH_PWD = 8; // 8 bytes

    public final static int ID_OBJ_VAR_INT = 0x0405; // Object 1029
    public final static String ID_OBJ_VAR = "/" + ID_OBJ_VAR_INT + "/";
    public final static String ID_VAR_CURRENT_ACCESS = "/3";
    public final static int ID_VAR_VALUE_READ_INT = 4;
    public final static String ID_VAR_VALUE_READ = "/" + ID_VAR_VALUE_READ_INT; // /4
    public final static String ID_VAR_VALUE_WRITE = "/5";

    public final static String ID_PROFILE = "/1025/"; // Object 1025
    public final static String ID_PROFILE_NAME = "/0";
    public final static String ID_PROFILE_ALIAS = ID_VAR_VALUE_WRITE;


    public static final short ANONYMOUS_PROFILE_ID = 0;
    public static final short ADMIN_PROFILE_ID = -1;
    public static final short SUPERVISOR_PROFILE_ID = -2;
    public static final String ANONYMOUS_PROFILE_NAME = "anonymous";
    public static final String ADMIN_PROFILE_NAME = "admin";
    public static final String SUPERVISOR_PROFILE_NAME = "supervisor";

    private Integer objectId;
    private Integer objectInstance;
    private Integer resourceId;
    private boolean mValid;

    /**
     * Every id starts as 0xFFFF, and mValid stays false unless fromString sets it.
     */
    public Header() {
        objectId = 0xFFFF;
        objectInstance = 0xFFFF;
        resourceId = 0xFFFF;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public Integer getObjectInstance() {
        return objectInstance;
    }

    public Integer getResourceId() {
        return resourceId;
    }

    public boolean isValid() {
        return (mValid);
    }

    public String getPath() {
        if (objectInstance == 0xFFFF)
            return "/" + objectId + "//" + resourceId;
        return "/" + objectId + "/" + objectInstance + "/" + resourceId;
    }

    @Override
    public String toString() {
        return "Header{" +
                "objectId=" + objectId +
                ", objectInstance=" + objectInstance +
                ", resourceId=" + resourceId +
                ", mValid=" + mValid +
                '}';
    }

    /**
     * Any length other than six yields all ids 0xFFFF. Each pair of bytes is read big-endian, so
     * 04 03 gives 1027. mValid is never set here, so isValid returns false.
     */
    public static Header fromBytes(byte[] headerAsBytes) {
        Header h = new Header();
        if (headerAsBytes.length != 6) {
            h.objectId = 0xFFFF;
            h.objectInstance = 0xFFFF;
            h.resourceId = 0xFFFF;
            return h;
        }
        // Masking the shifted byte with 0xFFFF, and the low byte with 0xFF, removes the sign
        // extension from negative bytes, so FF FF gives 65535.
        h.objectId = ((headerAsBytes[0] << 8) & 0xFFFF) + (headerAsBytes[1] & 0xFF);
        h.objectInstance = ((headerAsBytes[2] << 8) & 0xFFFF) + (headerAsBytes[3] & 0xFF);
        h.resourceId = (((headerAsBytes[4] << 8) & 0xFFFF) + (headerAsBytes[5] & 0xFF));
        h.objectId &= 0xFFFF;
        h.objectInstance &= 0xFFFF;
        h.resourceId &= 0xFFFF;
        return h;
    }

    public static Header fromString(String headerString) {
        Header h = new Header();
        if (headerString == null) headerString = "";

        // Splitting /1027//1 gives "", "1027", "", "1", with index 0 being the empty text before
        // the leading slash. Trailing empty parts are dropped, so /1027// splits to two parts and
        // is marked invalid.
        String[] IdArray = headerString.split("/");

        // Integer.valueOf throws NumberFormatException on a non-numeric part.
        if (IdArray.length > 1 && !IdArray[1].isEmpty())
            h.objectId = Integer.valueOf(IdArray[1]);
        else
            h.objectId = 0xFFFF;

        if (IdArray.length > 2 && !IdArray[2].isEmpty())
            h.objectInstance = Integer.valueOf(IdArray[2]);
        else
            h.objectInstance = 0xFFFF;

        if (IdArray.length > 3 && !IdArray[3].isEmpty())
            h.resourceId = Integer.valueOf(IdArray[3]);
        else h.resourceId = 0xFFFF;

        // Valid only for three or four split parts with no id above 0xFFFF. The check runs before
        // masking, so 70000 makes the header invalid, but a negative id passes and then masks to
        // 16 bits, with -1 becoming 0xFFFF.
        h.mValid = !((IdArray.length != 3) && (IdArray.length != 4)
                || h.objectId > 0xFFFF || h.objectInstance > 0xFFFF || h.resourceId > 0xFFFF);

        h.objectId &= 0xFFFF;
        h.objectInstance &= 0xFFFF;
        h.resourceId &= 0xFFFF;

        return h;
    }
}
