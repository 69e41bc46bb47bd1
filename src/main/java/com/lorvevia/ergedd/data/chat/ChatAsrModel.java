/*
 * Wraps the list of ChatAsrResultModel entries carried in the result field.
 */
package com.lorvevia.ergedd.data.chat;

import java.util.List;

public class ChatAsrModel {

    public List<ChatAsrResultModel> result;

}
