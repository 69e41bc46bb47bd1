/*
 * Holds a type string and a list of ChatRtcRemoteRecordModel records in data.
 */
package com.lorvevia.ergedd.data.chat;

import java.util.List;

public class ChatRtcRemoteDataModel {

    public String type;
    public List<ChatRtcRemoteRecordModel> data;

}
