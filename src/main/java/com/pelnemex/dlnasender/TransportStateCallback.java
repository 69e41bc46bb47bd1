/*
 * Maps a renderer's transport-state reply onto the Player's shared fields and "GetState"
 * notifications. onReceived reads the state string and notifies only when player.state actually
 * changes, so repeated polls of the same state stay silent. On STOPPED it chooses between playing
 * the next queued item, stopping playback, or finishing a completion that UpdatePositionCallback
 * scheduled through completeHandler. Failures are only logged and never reach the listener.
 */
package com.pelnemex.dlnasender;

import com.pelnemex.dlnasender.api.Constant;
import com.pelnemex.dlnasender.api.listener.DLNAControlCallback;
import com.pelnemex.wxcastcommonlib.logger.WXCastLog;

import java.util.Objects;

import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.support.model.TransportInfo;

public final class TransportStateCallback implements DLNAControlCallback {
    private static final String TAG = "q";

    public final Player player;

    public TransportStateCallback(Player player) {
        this.player = player;
    }

    @Override
    public void onSuccess(ActionInvocation invocation) {
    }

    @Override
    public void onFailure(ActionInvocation invocation, int errorCode, String errorMsg) {
        WXCastLog.e(TAG, "GetState errorCode:" + errorCode + ", errorMsg:" + errorMsg);
    }

    @Override
    public void onReceived(ActionInvocation invocation, Object... extra) {
        try {
            // A null reply throws here, and the catch at the end logs it instead of letting it
            // propagate.
            Object[] args = Objects.requireNonNull(extra);
            TransportInfo transportInfo = (TransportInfo) args[0];
            switch (transportInfo.getCurrentTransportState().getValue()) {
                case "PLAYING":
                    // PLAYING leaves the state untouched in four cases: the state is unset, it is
                    // already Play, the position shows 100% elapsed, or the track duration parses
                    // to 0. For example, a reply with duration "0:00:00" never switches the player
                    // to Play.
                    if (player.state == null || player.state == Constant.State.Play ||
                            player.positionInfo.getElapsedPercent() == 100 ||
                            ModelUtil.fromTimeString(player.positionInfo.getTrackDuration()) == 0) {
                        break;
                    }
                    player.state = Constant.State.Play;
                    player.notifyListener("GetState", player.state);
                    break;
                case "PAUSED_PLAYBACK":
                    // The listener hears only the transition into Pause, not every paused poll.
                    if (player.state != Constant.State.Pause) {
                        player.state = Constant.State.Pause;
                        WXCastLog.d(TAG, "currentState:" + player.state);
                        player.notifyListener("GetState", player.state);
                    }
                    break;
                case "STOPPED":
                    // While needPauseRequest is set, STOPPED is only logged and no state changes.
                    if (!player.needPauseRequest) {
                        WXCastLog.d(TAG, "STOPPED totalTime:" + player.totalTime + " currentTime:" + player.currentTime + " tailDuration:" + player.tailDuration
                                + "currentState " + player.state);
                        // totalTime is set by UpdatePositionCallback. When it is 0, no positive
                        // duration has been seen or a completion already reset it, and STOPPED is
                        // ignored.
                        if (player.totalTime > 0) {
                            if (player.completeHandler == null) {
                                if (player.queue.size() > 0) {
                                    // A period of -1 means no time limit. Otherwise the next item
                                    // plays only while the seconds since startTime stay below
                                    // period. For example, with period 600 and 700 s elapsed, this
                                    // fails and control falls through to the stop check.
                                    if (player.period == -1 || ((System.currentTimeMillis() - player.startTime) / 1000) < player.period) {
                                        if (!player.playNext()) {
                                            player.stopPlayback();
                                        }
                                        // This break skips the Complete/Stop check below once the
                                        // queue has been advanced or stopped.
                                        break;
                                    }
                                }
                                // Playback is stopped only if it has not already ended, so a
                                // second STOPPED reply does not stop it twice.
                                if (player.state != Constant.State.Complete && player.state != Constant.State.Stop) {
                                    player.stopPlayback();
                                }
                            } else {
                                // A completion is pending: cancel the delayed completeRunnable and
                                // complete here instead. Clearing completeHandler lets
                                // UpdatePositionCallback schedule a new one. Zeroing totalTime
                                // makes later STOPPED replies fall through the totalTime > 0
                                // check.
                                player.completeHandler.removeCallbacks(player.completeRunnable);
                                player.completeHandler = null;
                                player.totalTime = 0;
                                player.currentTime = 0;
                                player.tailDuration = 0;
                                player.state = Constant.State.Complete;
                                WXCastLog.d(TAG, "receive STOPPED play end callback Complete");
                                player.notifyListener("GetState", player.state);
                                WXCastLog.d(TAG, "skip tailDuration " + player.tailDuration + " mPeriod:" + player.period + " time:" + (System.currentTimeMillis() - player.startTime) / 1000);
                            }
                        }
                    } else {
                        WXCastLog.e(TAG, "needPauseRequest is true");
                    }
                    break;
                default:
                    WXCastLog.e(TAG, "other info:" + transportInfo);
            }
        } catch (Exception e) {
            WXCastLog.e(TAG, "GetState " + e.getMessage());
        }
    }
}
