package com.lorvevia.ergedd.event;

/**
 * A step of the edit-and-delete flow of the history and cache pages: action is one of the
 * "ACTION_DELETE_*" names, count the number of selected items (-1 when it does not apply), type the
 * page it belongs to ("ALBUM", "VIDEO", "VIDEO_AND_AUDIO"...).
 */
public final class DeleteActionEvent {
    public final String action;
    public final int count;
    public final String type;

    public DeleteActionEvent(String action, int count, String type) {
        this.action = action;
        this.count = count;
        this.type = type;
    }
}
