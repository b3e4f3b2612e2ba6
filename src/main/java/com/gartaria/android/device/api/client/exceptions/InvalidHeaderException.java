/*
 * Invalid-command exception whose message embeds Header.toString, giving the three ids and the
 * validity flag.
 */
package com.gartaria.android.device.api.client.exceptions;

import com.gartaria.android.device.api.client.request.Header;

public class InvalidHeaderException extends InvalidCommandException {
    public InvalidHeaderException(Header h) {
        super("Command header " + h + " is not valid");
    }
}
