/*
 * Handles periodic position polls and drives the Player's progress reports, head skipping and
 * end-of-track detection. A reply cancels any retry posted on failure, checks whether the renderer
 * has switched to another URI, stores the new position and durations on the Player, and reports
 * "UpdatePosition". A failure posts updateRunnable on the main looper after 10 seconds, but only
 * if no retry is already pending. Near the end of the track it posts completeRunnable after 5
 * seconds, and TransportStateCallback cancels that runnable if it handles STOPPED first.
 */
package com.pelnemex.dlnasender;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelnemex.dlnasender.api.Constant;
import com.pelnemex.dlnasender.api.listener.DLNAControlCallback;
import com.pelnemex.wxcastcommonlib.logger.WXCastLog;

import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.support.model.PositionInfo;

public final class UpdatePositionCallback implements DLNAControlCallback {
    private static final String TAG = "q";

    public final Player player;

    public UpdatePositionCallback(Player player) {
        this.player = player;
    }

    @Override
    public void onSuccess(ActionInvocation invocation) {

    }

    @Override
    public void onFailure(ActionInvocation invocation, int errorCode, String errorMsg) {
        // A non-null updateHandler marks a pending retry, so repeated failures post only one.
        if (player.updateHandler == null) {
            player.updateHandler = new Handler(Looper.getMainLooper());
            player.updateHandler.postDelayed(player.updateRunnable, 10000L);
        }
        WXCastLog.e(TAG, "UpdatePosition position: " + player.positionInfo);
        if (player.state != Constant.State.Complete) {
            // Only codes 3108, 3109 and 3102 reach the listener, and none of them after Complete.
            // All other codes are only logged.
            if (errorCode == 3108 || errorCode == 3109 || errorCode == 3102) {
                player.notifyListener("UpdatePosition", errorCode, errorMsg);
            }
            WXCastLog.e(TAG, "UpdatePosition errorCode:" + errorCode + ", errorMsg:" + errorMsg);
        }
    }

    @Override
    public void onReceived(ActionInvocation invocation, Object... args) {
        try {
            Log.d(TAG, "getPositionInfo onReceived:");
            if (player.updateHandler != null) {
                // A reply arrived, so the pending retry is cancelled. Clearing the handler lets
                // the next failure post a new one.
                player.updateHandler.removeCallbacks(player.updateRunnable);
                player.updateHandler = null;
            }
            if (player.positionInfo != null) {
                player.positionInfo.getRelTime();
            }
            Object extra = args != null ? args[0] : null;
            if (extra == null) {
                WXCastLog.e(TAG, "extra is null");
                return;
            }

            // The receiver is playing another URI: it has been taken over
            if (player.positionInfo != null && Player.isUriChanged(player, (PositionInfo) args[0])) {
                WXCastLog.d(TAG, "UriChange");
                WXCastLog.d(TAG, "receiverOccupy");
                // The new position is not stored, so positionInfo keeps the earlier URI and later
                // replies keep landing in this branch. Complete is notified only once.
                player.casting = false;
                if (player.state != Constant.State.Complete) {
                    player.state = Constant.State.Complete;
                    player.notifyListener("GetState", player.state);
                }
                return;
            }

            player.positionInfo = (PositionInfo) args[0];
            player.positionInfoBean = new com.pelnemex.dlnasender.api.bean.PositionInfo(player.positionInfo);
            // The duration string is converted to seconds; for example, "0:05:00" gives 300.
            player.totalTime = ModelUtil.fromTimeString(player.positionInfo.getTrackDuration());

            long headDuration = 0;
            player.tailDuration = 0;
            // Without mediaUrl, head and tail both stay 0. Then no head skip happens and the
            // completion threshold below is 3 seconds.
            if (player.mediaUrl != null) {
                headDuration = player.mediaUrl.getHeadDuration();
                player.tailDuration = player.mediaUrl.getTailDuration();
            } else {
                WXCastLog.e(TAG, "mMediaUrl is null !!!");
            }

            if (player.totalTime > 0 && headDuration > 0) {
                // headChecked limits the skip to the first reply that has both a positive duration
                // and a positive head.
                if (!player.headChecked) {
                    player.headChecked = true;
                    // The head must be shorter than the track. For example, a head of 30 with a
                    // total of 300 is skipped, while a head of 300 is only logged. After a skip,
                    // the position reported is the one from before the skip, and the completion
                    // check is not run for this reply.
                    if (headDuration < player.totalTime) {
                        WXCastLog.d(TAG, "skip headDuration:" + headDuration);
                        player.skipHead(headDuration);
                        com.pelnemex.dlnasender.api.bean.PositionInfo info = new com.pelnemex.dlnasender.api.bean.PositionInfo(player.positionInfo);
                        player.notifyListener("UpdatePosition", info);
                        return;
                    } else {
                        WXCastLog.e(TAG, "headDuration is invalid:" + headDuration + ", total:" + player.totalTime);
                    }
                }
            }
            // A reply with a zero duration is not reported to the listener.
            if (player.totalTime > 0) {
                player.notifyListener("UpdatePosition", player.positionInfoBean);
            }

            player.totalTime = ModelUtil.fromTimeString(player.positionInfo.getTrackDuration());
            if (player.totalTime == 0) {
                return;
            }

            player.currentTime = player.positionInfo.getTrackElapsedSeconds();
            Log.d(TAG, "totalTime:" + player.totalTime + " currentTime:" + player.currentTime +
                    " tailDuration:" + player.tailDuration + " currentState:" + player.state);
            // Close to the end (tail included): schedule the completion once
            if (player.totalTime - player.currentTime <= player.tailDuration + 3 &&
                    player.state == Constant.State.Play) {
                // For example, with total 300, current 290 and tail 10, the gap of 10 is at most
                // 13, so completion is scheduled. The null check keeps it to a single schedule
                // until TransportStateCallback or the runnable clears the handler.
                if (player.completeHandler == null) {
                    player.completeHandler = new Handler(Looper.getMainLooper());
                    WXCastLog.d(TAG, "postCompleteHandle totalTime:" + player.totalTime + " currentTime:" + player.currentTime +
                            " tailDuration:" + player.tailDuration + " currentState:" + player.state);
                    player.completeHandler.postDelayed(player.completeRunnable, 5 * 1000L);
                }
            }
        } catch (Exception e) {
            // Bad casts or null fields inside the reply are logged here and not rethrown.
            e.printStackTrace();
            WXCastLog.e(TAG, "UpdatePosition " + e.getMessage());
        }
    }
}
