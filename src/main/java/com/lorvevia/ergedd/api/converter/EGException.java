/*
 * IOException thrown by the response converter whose message joins the parse error and the raw
 * body with "##".
 */
package com.lorvevia.ergedd.api.converter;

import java.io.IOException;

public class EGException extends IOException {

    public EGException(String message) {
        super(message);
    }

}
