package com.lorvevia.ergedd.ui.phone.adapter.listener;

/**
 * The result string arrives together with both times on each progress step.
 */
public interface RecordProgressListener {
    /**
     * 进度
     * @param result 结果
     * @param totalTime 总时长
     * @param soFarTime 到目前时长
     */
    void onRecordProgress(String result, long totalTime, long soFarTime);
}
