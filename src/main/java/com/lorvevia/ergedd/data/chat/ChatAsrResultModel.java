package com.lorvevia.ergedd.data.chat;

/**
 * One recognised utterance of ChatAsrModel.result.
 */
public class ChatAsrResultModel {
    public String text;
}
