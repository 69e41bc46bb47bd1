/*
 * Adds up study time across start and pause calls: start stamps the current time, pause adds the
 * time since that stamp to the total and clears the stamp, and reset clears everything.
 * getElapsedTime counts only finished spans, not one still running.
 */
package com.lorvevia.ergedd.ui.phone.player;

public class StudyTimer {


    private long elapsedMillis = 0;//已累计的计时时长
    private long startTimeMillis = 0;//暂停前最后一段时间开始的时间戳
    private boolean running;

    public long getElapsedTime() {
        return elapsedMillis;
    }


    public boolean isRunning() {
        return running;
    }

    // 恢复/开始计时
    public void start() {
        running = true;
        startTimeMillis = System.currentTimeMillis();
    }


    // 暂停计时
    public void pause() {
        // 只在计时器正在运行时，才累加时间
        if (startTimeMillis != 0) {
            elapsedMillis += (System.currentTimeMillis() - startTimeMillis);
        }
        startTimeMillis = 0; //重置
    }

    public void reset() {
        running = false;
        startTimeMillis = 0;
        elapsedMillis = 0;
    }
}
