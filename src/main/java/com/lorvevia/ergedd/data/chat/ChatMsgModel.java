/*
 * Represents one chat message stored by ORMLite in the ChatMsgModel table: scene id, role id and
 * role string, text, greeting and end flags, the user's recording path, time and score. The
 * playback, translation and interpretation fields have no @DatabaseField annotation, so they are
 * never written to the table. On a loaded row they come back as their initializer values (false
 * and ""). Because the class is Serializable and none of these fields is transient, that in-memory
 * state still travels with Java serialization.
 */
package com.lorvevia.ergedd.data.chat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ChatMsgModel")
public class ChatMsgModel implements Serializable {
    /**
     * The database assigns the id when a row is created, so an unsaved message still has 0 here.
     */
    @DatabaseField(generatedId = true, index = true, unique = true)
    private int id;  //主键
    @DatabaseField
    private int sence_id;
    @DatabaseField
    private int role_id;
    /**
     * This is free text; ROLE_USER, ROLE_ASSISTANT and ROLE_SYSTEM are the values defined for it,
     * but nothing here checks against them.
     */
    @DatabaseField
    private String role;
    @DatabaseField
    private String msg; //内容
    @DatabaseField
    private String end_desc; //对话结束语
    @DatabaseField
    private boolean greet; //开场白
    @DatabaseField
    private boolean is_end; //结束语
    @DatabaseField
    private String my_audio_path; //语音演讲路径
    @DatabaseField
    private long time;
    @DatabaseField
    private float score;
    public final static String ROLE_USER = "user";
    public final static String ROLE_ASSISTANT = "assistant";
    public final static String ROLE_SYSTEM = "system";
    /**
     * In-memory UI state only, not persisted; see the class overview.
     */
    private boolean isPlaySystemAudio = false;
    private boolean isPlayLocalAudio = false;
    private boolean isShowTranslate = false;
    /**
     * Starts as an empty string rather than null, so getTranslateMsg and getInterpretationMsg
     * return "" until a value is set.
     */
    private String translateMsg = "";
    private boolean isShowInterpretation = false;
    private String interpretationMsg = "";

    public String getEnd_desc() {
        return end_desc;
    }

    public int getId() {
        return id;
    }

    public String getInterpretationMsg() {
        return interpretationMsg;
    }

    public String getMsg() {
        return msg;
    }

    public String getMy_audio_path() {
        return my_audio_path;
    }

    public String getRole() {
        return role;
    }

    public int getRole_id() {
        return role_id;
    }

    public float getScore() {
        return score;
    }

    public int getSence_id() {
        return sence_id;
    }

    public long getTime() {
        return time;
    }

    public String getTranslateMsg() {
        return translateMsg;
    }

    public boolean isGreet() {
        return greet;
    }

    public boolean isIs_end() {
        return is_end;
    }

    public boolean isPlayLocalAudio() {
        return isPlayLocalAudio;
    }

    public boolean isPlaySystemAudio() {
        return isPlaySystemAudio;
    }

    public boolean isShowInterpretation() {
        return isShowInterpretation;
    }

    public boolean isShowTranslate() {
        return isShowTranslate;
    }

    public void setEnd_desc(String end_desc) {
        this.end_desc = end_desc;
    }

    public void setGreet(boolean greet) {
        this.greet = greet;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInterpretationMsg(String interpretationMsg) {
        this.interpretationMsg = interpretationMsg;
    }

    public void setIs_end(boolean is_end) {
        this.is_end = is_end;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMy_audio_path(String my_audio_path) {
        this.my_audio_path = my_audio_path;
    }

    public void setPlayLocalAudio(boolean playLocalAudio) {
        isPlayLocalAudio = playLocalAudio;
    }

    public void setPlaySystemAudio(boolean playSystemAudio) {
        isPlaySystemAudio = playSystemAudio;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setSence_id(int sence_id) {
        this.sence_id = sence_id;
    }

    public void setShowInterpretation(boolean isShowInterpretation) {
        this.isShowInterpretation = isShowInterpretation;
    }

    public void setShowTranslate(boolean isShowTranslate) {
        this.isShowTranslate = isShowTranslate;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTranslateMsg(String translateMsg) {
        this.translateMsg = translateMsg;
    }
}
