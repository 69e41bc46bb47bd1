/*
 * Static helpers for a voice chat screen: they set SpeechEngine options for speech recognition and
 * synthesis, build chat message records and optionally save them, page saved history out of the
 * local database, and assemble streaming ChatRequest bodies for the language model. Requests are
 * assembled in a fixed order: system rules first, then prior turns, then a closing user prompt.
 * Usage gating compares server quotas in ChatRemainModel with counters that saveChatTime and
 * clearChatTime push into Preferences. The class has no fields, so any shared state lives in
 * Preferences and the database.
 */
package com.lorvevia.ergedd.view.chat;

import android.text.TextUtils;

import com.bytedance.speech.speechengine.SpeechEngine;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.VideoAiBean;
import com.lorvevia.ergedd.data.chat.ChatAsrAttModel;
import com.lorvevia.ergedd.data.chat.ChatLlmAttModel;
import com.lorvevia.ergedd.data.chat.ChatMsgModel;
import com.lorvevia.ergedd.data.chat.ChatMsgRequest;
import com.lorvevia.ergedd.data.chat.ChatRemainModel;
import com.lorvevia.ergedd.data.chat.ChatRequest;
import com.lorvevia.ergedd.data.chat.ChatRtcRecordModel;
import com.lorvevia.ergedd.data.chat.ChatTtsAttModel;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.FormatUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 语音聊天辅助工具类
 * 职责：
 *  1. 聊天引擎 SpeechEngine 的参数配置（ASR / TTS）
 *  2. 聊天消息体构造（ChatMsgModel / ChatRequest）
 *  3. AI 用量在 Preferences 中的记录与判断
 *  4. 向本地数据库（ChatMsgModel）保存和读取历史聊天记录
 *
 * 该类只包含静态工具方法，没有状态。
 */
public abstract class ChatHelper {

    /* ----------------------------------------------------------------
     * SharedPreferences / AI 用量相关
     * ---------------------------------------------------------------- */

    /**
     * 将本次通话时长累加到 Preferences 中，
     * 后续在 canMakeCall 中用于判断是否还能发起通话。
     */
    public static void saveChatTime(long duration) {
        // canMakeCall compares the stored total against call_remain × 1000, so duration must be in
        // milliseconds for that check to line up.
        Preferences.getInstance(AppContext.getApplication()).addCallRemainTime(duration);
    }

    /** 更新 Preferences 中的聊天次数记录 */
    public static void clearChatTime() {
        // This increments a counter rather than resetting it. canChat later compares chat_remain
        // against getAiChatRemainCount, so each call here uses up one chat.
        Preferences.getInstance(AppContext.getApplication()).incrementChatRemainCount();
    }

    /** 重置 AI 用量统计 */
    public static void clearChatPreferences() {
        Preferences.getInstance(AppContext.getApplication()).resetAiCounters();
    }


    /* ----------------------------------------------------------------
     * 聊天引擎参数配置（ASR/TTS）
     * ---------------------------------------------------------------- */

    /**
     * ASR 参数配置：
     *  - 数据来源为麦克风输入（Recorder）；
     *  - 用统一的设备 ID 作为 uid/device_id；
     *  - 通过 token/address/url/cluster 提供识别服务端认证信息；
     *  - vad_max_speech_duration 设为 59000 毫秒。
     */
    public static void configureAsr(SpeechEngine engine, ChatAsrAttModel attModel) {
        // A null engine or config returns silently and leaves the engine unconfigured, with no
        // error reported to the caller.
        if (engine == null || attModel == null) {
            return;
        }
        engine.setOptionString("engine_name", "asr");
        // The same per-device id fills both uid and device_id, and configureTts does the same, so
        // both engines report one identity.
        String uid = DeviceUtils.getOrCreateDeviceId(AppContext.getApplication());
        engine.setOptionString("uid", uid);
        engine.setOptionString("device_id", uid);
        engine.setOptionString("appid", attModel.app_id);
        // The token gets the "Bearer;" prefix, joined by a semicolon rather than a space, here and
        // in configureTts.
        engine.setOptionString("token", "Bearer;" + attModel.token);
        engine.setOptionString("asr_address", attModel.address);
        engine.setOptionString("asr_uri", attModel.url);
        engine.setOptionString("asr_cluster", attModel.cluster);
        engine.setOptionString("recorder_data_source_type", "Recorder");
        // 59000 ms caps a single detected utterance at 59 seconds.
        engine.setOptionInt("vad_max_speech_duration", 59000);
    }

    /** 关闭 ASR 自动停止 */
    public static void disableAsrAutoStop(SpeechEngine asrEngine) {
        if (asrEngine == null) {
            return;
        }
        asrEngine.setOptionBoolean("asr_auto_stop", false);
    }

    /**
     * TTS 参数中设置要合成的文本：
     * - tts_scenario 指定为 normal 模式；
     * - tts_text 为要朗读的内容；
     * - tts_data_callback_mode 设置为 2。
     */
    public static void configureTtsText(SpeechEngine engine, String text) {
        // Empty text returns before any option is written, so a tts_text set by an earlier call
        // stays on the engine.
        if (engine == null || TextUtils.isEmpty(text)) {
            return;
        }
        engine.setOptionString("tts_scenario", "normal");
        engine.setOptionString("tts_text", text);
        engine.setOptionInt("tts_data_callback_mode", 2);
    }


    /**
     * TTS 参数：
     *  - 指定 engine_name 为 TTS；
     *  - 通用的 uid/deviceId/appId/token；
     *  - tts_work_mode 设为 1024；
     *  - tts_address / tts_uri / tts_cluster 指向在线合成服务；
     *  - tts_voice_type_online 传入配置中指定的音色。
     */
    public static void configureTts(SpeechEngine engine, ChatTtsAttModel attModel) {
        if (engine == null || attModel == null) {
            return;
        }
        engine.setOptionString("engine_name", "tts");
        String uid = DeviceUtils.getOrCreateDeviceId(AppContext.getApplication());
        engine.setOptionString("uid", uid);
        engine.setOptionString("device_id", uid);
        engine.setOptionString("appid", attModel.app_id);
        engine.setOptionString("token", "Bearer;" + attModel.token);
        engine.setOptionInt("tts_work_mode", 1024);
        engine.setOptionString("tts_address", attModel.address);
        engine.setOptionString("tts_uri", attModel.url);
        engine.setOptionString("tts_cluster", attModel.cluster);
        // A fade-out of 0 makes playback stop without a fade when audio ends.
        engine.setOptionInt("audio_fadeout_duration", 0);
        engine.setOptionString("tts_voice_type_online", attModel.voice_type);
    }


    /* ----------------------------------------------------------------
     * 聊天消息构造 & 本地存储
     * ---------------------------------------------------------------- */

    /** 构造并保存一条不带录音和评分的消息 */
    public static ChatMsgModel createGreetingMsg(int roleId, String role, String msg, boolean isSystemNotice, int senceId) {
        // isSystemNotice is passed into the isAuto slot, which ends up in setGreet. The audio path
        // is empty and the score 0, and the method returns null when role or msg is empty.
        return saveChatMsg(roleId, role, msg, isSystemNotice, "", 0, senceId);
    }

    /**
     * 构建并保存一条聊天消息记录：
     * - myAudioPath 为本地录音路径；
     * - score 为语音评分结果；
     * - senceId 用于区分聊天场景。
     * role 或 msg 为空时返回 null。
     */
    public static ChatMsgModel saveChatMsg(
            int roleId, String role, String msg, boolean isAuto, String myAudioPath, float score, int senceId) {

        // When this returns null, nothing is written to the database.
        if (TextUtils.isEmpty(role) || TextUtils.isEmpty(msg)) {
            return null;
        }
        ChatMsgModel model = new ChatMsgModel();

        model.setRole_id(roleId);

        model.setMsg(msg);
        model.setRole(role);
        // The timestamp is wall-clock time when the record is built, not when the message was
        // spoken.
        model.setTime(System.currentTimeMillis());
        model.setGreet(isAuto);

        model.setMy_audio_path(myAudioPath);
        model.setScore(score);
        model.setSence_id(senceId);

        // The write runs on the calling thread, unlike loadChatHistory, which queries on the io
        // scheduler.
        LocalDatabaseHelper.getHelper().getChatDao().createOrUpdate(model);
        return model;
    }

    /**
     * 仅构建 ChatMsgModel，不落库。
     */
    public static ChatMsgModel buildChatMsg(int roleId, String role,
                                            String msg, String myAudioPath, float score) {
        // Unlike saveChatMsg, this sets neither greet nor sence_id, so those keep whatever
        // defaults ChatMsgModel has.
        if (TextUtils.isEmpty(role) || TextUtils.isEmpty(msg)) {
            return null;
        }
        ChatMsgModel model = new ChatMsgModel();

        model.setRole_id(roleId);

        model.setMsg(msg);
        model.setRole(role);
        model.setTime(System.currentTimeMillis());

        model.setMy_audio_path(myAudioPath);
        model.setScore(score);

        return model;
    }

    /**
     * For each loadChatHistory call, exactly one of these methods runs, on the Android main
     * thread.
     */
    public interface HistoryCallback  {
        void onHistoryLoaded(List<ChatMsgModel> historys);

        void onFail();
    }
    /**
     * 从本地数据库分页加载历史聊天记录：
     * - 按 id 降序分页，然后再 reverse 一次，保证显示时是“时间从旧到新”的顺序。
     */
    public static void loadChatHistory(int offset, int limit, HistoryCallback callback) {
        // The query runs on Schedulers.io() and results are observed on the main thread, so
        // callers may touch views inside the callback.
        Observable.create(new ObservableOnSubscribe<List<ChatMsgModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ChatMsgModel>> emitter) throws Exception {
                try {
                    // Example: with offset 0 and limit 20 the query returns the 20 highest ids,
                    // newest first, and the reverse turns them oldest-first. Offset 20 then
                    // fetches the next older page.
                    List<ChatMsgModel> query = LocalDatabaseHelper.getHelper().getChatDao().queryBuilder()
                            .orderBy("id", false).offset(offset)
                            .limit(limit).query();
                    //历史记录维持一致
                    Collections.reverse(query);

                    // The emitter sends one list and never calls onComplete. The observer reacts
                    // only to onNext and onError.
                    emitter.onNext(query);
                } catch (Exception e) {
                    // Any query error is passed on as an error, so callers get onFail.
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ChatMsgModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    // A null callback makes a load a no-op on success.
                    private void deliver(List<ChatMsgModel> query) {
                        if (null != callback) {
                            callback.onHistoryLoaded(query);
                        }
                    }

                    @Override
                    public void onNext(List<ChatMsgModel> query) {
                        deliver(query);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // With a null callback, query errors are dropped.
                        if (null != callback) {
                            callback.onFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 构造对话请求体 ChatRequest：
     * - model 非空时写入；
     * - 开启流式返回；
     * - 直接使用传入的消息列表。
     */
    public static ChatRequest buildChatRequest(List<ChatMsgRequest> msgs, String model) {
        // msgs is assigned as given, so later changes to that list show up in the request.
        ChatRequest modelRequest = new ChatRequest();
        if (!TextUtils.isEmpty(model)) {
            modelRequest.model = model;
        }
        modelRequest.stream = true;
        modelRequest.messages = msgs;
        return modelRequest;
    }

    /**
     * @param wellcome 是否欢迎
     */
    public static ChatRequest buildLlmRequest(boolean wellcome, ChatLlmAttModel attModel, List<ChatMsgModel> historys, String input) {
        // attModel must be non-null, since its fields are read without a guard. In child mode,
        // system_message and then input are both sent as "system" turns. Otherwise input is
        // ignored entirely. Example: child mode with both set gives [system rule, system input,
        // history…].
        List<ChatMsgRequest> messages = new ArrayList<>();
        if (Preferences.getInstance(AppContext.getApplication()).isMainPageShowChildMode()) {
            if (!TextUtils.isEmpty(attModel.system_message)) {
                ChatMsgRequest chatMsgRequest = new ChatMsgRequest();
                chatMsgRequest.role = "system";
                chatMsgRequest.content = attModel.system_message;

                messages.add(chatMsgRequest);
            }

            if (!TextUtils.isEmpty(input)) {
                ChatMsgRequest chatMsgRequest = new ChatMsgRequest();
                chatMsgRequest.role = "system";
                chatMsgRequest.content = input;

                messages.add(chatMsgRequest);
            }
        } else if (!TextUtils.isEmpty(attModel.system_message)) {
            ChatMsgRequest chatMsgRequest = new ChatMsgRequest();
            chatMsgRequest.role = "system";
            chatMsgRequest.content = attModel.system_message;

            messages.add(chatMsgRequest);
        }


        // A history entry with an empty role or message is skipped. Roles are copied verbatim, so
        // stored role strings must already be ones the model accepts.
        if (null != historys) {
            for (ChatMsgModel historyMsg : historys) {
                if (!TextUtils.isEmpty(historyMsg.getRole()) && !TextUtils.isEmpty(historyMsg.getMsg())) {
                    ChatMsgRequest chatMsgRequest = new ChatMsgRequest();
                    chatMsgRequest.role = historyMsg.getRole();
                    chatMsgRequest.content = historyMsg.getMsg();

                    messages.add(chatMsgRequest);
                }

            }
        }


        // The welcome rule goes last as a "user" turn, and only when wellcome is true. That makes
        // it the prompt the model answers.
        if (wellcome && !TextUtils.isEmpty(attModel.welcome_rule)) {
            ChatMsgRequest chatMsgRequest = new ChatMsgRequest();
            chatMsgRequest.role = "user";
            chatMsgRequest.content = attModel.welcome_rule;

            messages.add(chatMsgRequest);
        }
        ChatRequest modelRequest = new ChatRequest();
        if (!TextUtils.isEmpty(attModel.model)) {
            modelRequest.model = attModel.model;
        }
        modelRequest.stream = true;
        modelRequest.messages = messages;
        // Each tuning field is set only when its string is non-empty. Otherwise ChatRequest keeps
        // its own default for that field.
        if (!TextUtils.isEmpty(attModel.max_tokens)) {
            modelRequest.max_tokens = FormatUtils.parseIntSafe(attModel.max_tokens);
        }
        if (!TextUtils.isEmpty(attModel.temperature)) {
            modelRequest.temperature = FormatUtils.parseFloatSafe(attModel.temperature);
        }
        if (!TextUtils.isEmpty(attModel.top_p)) {
            modelRequest.top_p = FormatUtils.parseFloatSafe(attModel.top_p);
        }
        return modelRequest;
    }

    //结束语请求：以 end_rule 收尾，使用 end_max_tokens
    public static ChatRequest buildEndRequest(ChatLlmAttModel attModel, List<ChatRtcRecordModel> historyRecordModels) {
        // The layout matches buildLlmRequest with an end prompt: system_message, then the RTC
        // records, then end_rule as the final "user" turn. Child mode is not consulted here.
        List<ChatMsgRequest> messages = new ArrayList<>();

        if (!TextUtils.isEmpty(attModel.system_message)) {
            ChatMsgRequest chatMsgRequest = new ChatMsgRequest();
            chatMsgRequest.role = "system";
            chatMsgRequest.content = attModel.system_message;

            messages.add(chatMsgRequest);
        }

        if (null != historyRecordModels) {
            for (ChatRtcRecordModel historyMsg : historyRecordModels) {
                // A record missing either content or role is left out.
                if (!TextUtils.isEmpty(historyMsg.content) && !TextUtils.isEmpty(historyMsg.role)) {
                    ChatMsgRequest chatMsgRequest = new ChatMsgRequest();
                    chatMsgRequest.role = historyMsg.role;
                    chatMsgRequest.content = historyMsg.content;

                    messages.add(chatMsgRequest);
                }

            }
        }


        if (!TextUtils.isEmpty(attModel.end_rule)) {
            ChatMsgRequest chatMsgRequest = new ChatMsgRequest();
            chatMsgRequest.role = "user";
            chatMsgRequest.content = attModel.end_rule;

            messages.add(chatMsgRequest);
        }

        ChatRequest modelRequest = new ChatRequest();
        if (!TextUtils.isEmpty(attModel.model)) {
            modelRequest.model = attModel.model;
        }
        modelRequest.stream = true;
        modelRequest.messages = messages;
        // Closing replies are capped by end_max_tokens instead of max_tokens, while temperature
        // and top_p are shared with the other builders.
        if (!TextUtils.isEmpty(attModel.end_max_tokens)) {
            modelRequest.max_tokens = FormatUtils.parseIntSafe(attModel.end_max_tokens);
        }
        if (!TextUtils.isEmpty(attModel.temperature)) {
            modelRequest.temperature = FormatUtils.parseFloatSafe(attModel.temperature);
        }
        if (!TextUtils.isEmpty(attModel.top_p)) {
            modelRequest.top_p = FormatUtils.parseFloatSafe(attModel.top_p);
        }

        return modelRequest;

    }


    //视频对话请求：playWelcome 时以 welcome_rule 作为系统规则，否则使用 system_message
    public static ChatRequest buildWelcomeRequest(boolean wellcome, ChatLlmAttModel attModel, List<VideoAiBean> roleChats, String input, boolean playWelcome) {
        // playWelcome picks which rule fills the single system slot: welcome_rule when true,
        // system_message when false. If the chosen rule is empty, no system turn is added, even
        // when the other rule is set.
        List<ChatMsgRequest> messages = new ArrayList<>();

        if (playWelcome) {
            if (!TextUtils.isEmpty(attModel.welcome_rule)) {
                ChatMsgRequest chatMsgRequest = new ChatMsgRequest();
                chatMsgRequest.role = "system";
                chatMsgRequest.content = attModel.welcome_rule;
                messages.add(chatMsgRequest);
            }
        } else {
            if (!TextUtils.isEmpty(attModel.system_message)) {
                ChatMsgRequest chatMsgRequest = new ChatMsgRequest();
                chatMsgRequest.role = "system";
                chatMsgRequest.content = attModel.system_message;

                messages.add(chatMsgRequest);
            }
        }


        // input is added as a "user" turn before the prior video turns, not after them.
        if (!TextUtils.isEmpty(input)) {
            ChatMsgRequest chatMsgRequest = new ChatMsgRequest();
            chatMsgRequest.role = "user";
            chatMsgRequest.content = input;

            messages.add(chatMsgRequest);
        }

        if (null != roleChats) {
            for (VideoAiBean historyMsg : roleChats) {
                // Entries with empty text are skipped, so they never produce an empty turn.
                if (TextUtils.isEmpty(historyMsg.getText())) {
                    continue;
                }
                ChatMsgRequest chatMsgRequest = new ChatMsgRequest();
                // Only user_type 2 maps to "assistant". Every other value, including unexpected
                // ones, is sent as "user".
                if (historyMsg.getUser_type() == 2) {

                    //AI说话
                    chatMsgRequest.role = "assistant";

                } else {
                    chatMsgRequest.role = "user";
                }

                chatMsgRequest.content = historyMsg.getText();

                messages.add(chatMsgRequest);
            }
        }


        ChatRequest modelRequest = new ChatRequest();
        if (!TextUtils.isEmpty(attModel.model)) {
            modelRequest.model = attModel.model;
        }
        modelRequest.stream = true;
        modelRequest.messages = messages;
        if (!TextUtils.isEmpty(attModel.max_tokens)) {
            modelRequest.max_tokens = FormatUtils.parseIntSafe(attModel.max_tokens);
        }
        if (!TextUtils.isEmpty(attModel.temperature)) {
            modelRequest.temperature = FormatUtils.parseFloatSafe(attModel.temperature);
        }
        if (!TextUtils.isEmpty(attModel.top_p)) {
            modelRequest.top_p = FormatUtils.parseFloatSafe(attModel.top_p);
        }

        return modelRequest;

    }


    /**
     * 判断 AI 通话是否还能使用：
     * - call_remain 单位为秒，换算为毫秒后与 Preferences 中记录的时长比较。
     */
    public static boolean canMakeCall(ChatRemainModel ratesModel) {
        // SVIP users bypass the quota, but only when a current user exists. The SVIP check itself
        // is the static User.isSVip().
        User user = User.getCurrent();

        if (user != null && User.isSVip()) {
            return true;
        }

        // A missing model or a non-positive quota denies the call before Preferences is read.
        if (null == ratesModel || ratesModel.call_remain <= 0) {
            return false;
        }

        long aiCallRemainTime = Preferences.getInstance(AppContext.getApplication()).getAiCallRemainTime();
        // Example: call_remain 300 gives 300000 ms. A call is allowed while the stored total is
        // below that, so at exactly 300000 it is refused.
        long total = ratesModel.call_remain * 1000;
        return total > aiCallRemainTime;
    }

    /** 判断 AI 是否还可以聊天 */
    public static boolean canChat(ChatRemainModel ratesModel) {
        User user = User.getCurrent();

        if (user != null && User.isSVip()) {
            return true;
        }

        // The same SVIP bypass and the same non-positive-quota denial as canMakeCall apply here,
        // but to chat_remain.
        if (null == ratesModel || ratesModel.chat_remain <= 0) {
            return false;
        }

        int aiChatRemainCount = Preferences.getInstance(AppContext.getApplication()).getAiChatRemainCount();
        // Example: with chat_remain 10, a counter of 9 allows one more chat and a counter of 10
        // refuses it.
        return ratesModel.chat_remain > aiChatRemainCount;
    }

}
