/*
 * Keeps one process-wide cache of chat signing parameters and loads it from the chat API on
 * demand. fetchSign answers from the cache when it holds a non-empty sign. Otherwise it requests
 * new API keys, decodes the key and stores a new parameter set only when decoding gives a
 * non-empty string. The callback receives the cached value after both success and failure, so it
 * may get null.
 */
package com.lorvevia.ergedd.view.chat;

import android.text.TextUtils;

import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.chat.ChatSignModel;
import com.lorvevia.ergedd.util.AesCrypto;
import com.brironix.ergedd.api.Api;

public class ChatSignManager {
    /**
     * Created when the class loads; getInstance returns this same object.
     */
    public static ChatSignManager INSTANCE = new ChatSignManager();
    public AesCrypto.CommonParams sign;

    public static ChatSignManager getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        // Returns null rather than an empty string when no usable sign is cached.
        if (sign != null && !TextUtils.isEmpty(sign.sign)) {
            return sign.sign;
        }
        return null;
    }

    public boolean hasToken() {
        return sign != null && !TextUtils.isEmpty(sign.sign);
    }

    /**
     * 获取 sign
     */
    public void fetchSign(Callback2 callback) {
        if (sign != null && !TextUtils.isEmpty(sign.sign)) {
            if (callback != null) {
                // A cached sign is delivered before fetchSign returns; a network load delivers it
                // later from the request callback.
                callback.onSignLoaded(sign);
            }
            return;
        }

        Api.getChatService().createApiKeys().enqueue(new BaseApiListener() {
            @Override
            public void onApiSuccess(Object data) {
                handleSign((ChatSignModel) data);
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                if (callback != null) {
                    // On failure the callback gets whatever is cached, which holds no usable sign
                    // at this point.
                    callback.onSignLoaded(sign);
                }
            }

            public void handleSign(ChatSignModel signModel) {
                if (signModel != null) {
                    String key = AesCrypto.decryptBase64(signModel.key);
                    // An empty decoded key leaves the cache unchanged, and the callback below
                    // still receives the old value.
                    if (!TextUtils.isEmpty(key)) {
                        AesCrypto.CommonParams commonParams = new AesCrypto.CommonParams();
                        commonParams.sign = key;
                        commonParams.deviceId = signModel.user_id;
                        commonParams.model = signModel.ai_llm_model;
                        commonParams.channel = signModel.ai_llm_amended_system;
                        commonParams.osVersion = signModel.ai_llm_tips_system;
                        commonParams.packageName = signModel.ai_llm_translation_system;
                        commonParams.token = signModel.ai_change_topic_system;
                        ChatSignManager.this.sign = commonParams;
                    }
                }

                if (callback != null) {
                    callback.onSignLoaded(sign);
                }
            }
        });
    }


    public interface Callback2 {
        void onSignLoaded(AesCrypto.CommonParams params);
    }
}
