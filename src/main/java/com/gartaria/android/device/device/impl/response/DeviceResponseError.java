/*
 * Exception for a device response whose status is not successful, with a message built from the
 * status code. The message is the code's text from ResultCodeTranslation.
 */
package com.gartaria.android.device.device.impl.response;

public class DeviceResponseError extends ResponseError {

    public DeviceResponseError(TapResponse<?> response) {
        super(
                response,
                DeviceResponseError.createErrorMessage(response)
        );
    }

    public static String createErrorMessage(TapResponse<?> response) {
        int codeRet = response.getStatusInt();
        String errorExplained = ResultCodeTranslation.getFromCode(codeRet);
        // With no translation for the code a generic text is used, so code 5 gives "unknown device
        // error (code=5)".
        if (errorExplained == null) {
            errorExplained = "unknown device error";
        }
        return errorExplained + " (code=" + codeRet
                + ")";
    }

    /**
     * Rebuilds the message from the other error's response status code instead of copying its
     * message.
     */
    public static DeviceResponseError create(
            ResponseError responseError
    ) {
        return new DeviceResponseError(responseError.getResponse());
    }

    public static DeviceResponseError create(TapResponse response) {
        return new DeviceResponseError(response);
    }
}
