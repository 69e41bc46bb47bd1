/*
 * Maps a voice response whose JSON keys are capitalised (ResponseMetadata, Result, RequestId and
 * so on) onto lower-case Java fields through Gson's @SerializedName. Error details sit inside the
 * metadata. isVoiceResult reduces the whole response to a single success test on Result.
 */
package com.lorvevia.ergedd.data.chat;

import com.google.gson.annotations.SerializedName;

public class ChatVoiceResModel {
    @SerializedName("ResponseMetadata")
    public ResponseMetadata responsemetadata;
    @SerializedName("Result")
    public String result;

    public class ResponseMetadata{
        @SerializedName("RequestId")
        public String requestid;
        @SerializedName("Action")
        public String action;
        @SerializedName("Version")
        public String version;
        @SerializedName("Service")
        public String service;
        @SerializedName("Region")
        public String region;
        @SerializedName("Error")
        public Error error;
    }

    public class Error{
        @SerializedName("Code")
        public String code;
        @SerializedName("Message")
        public String message;
    }

    /**
     * Succeeds only when Result is exactly "ok". A null result, "OK" or any other text gives
     * false, and the metadata Error is not consulted.
     */
    public boolean isVoiceResult(){
        return "ok".equals(this.result);
    }
}
