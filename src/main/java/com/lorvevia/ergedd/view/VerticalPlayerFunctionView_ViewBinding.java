/*
 * Binds six optional text views of a VerticalPlayerFunctionView from a source view, and unbind
 * clears them once. The lookups are optional, so a layout without one of these ids leaves that
 * field null and does not throw; code using these fields has to allow for null. No click listeners
 * are attached, so unbind only clears fields. Calling unbind a second time throws
 * IllegalStateException.
 */
package com.lorvevia.ergedd.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public final class VerticalPlayerFunctionView_ViewBinding implements Unbinder {
  public VerticalPlayerFunctionView target;

  @UiThread
  public VerticalPlayerFunctionView_ViewBinding(VerticalPlayerFunctionView target, View source) {
    this.target = target;

    target.tvVerticalPlaySpeed = Utils.findOptionalViewAsType(source, R.id.tv_vertical_play_speed, "field 'tvVerticalPlaySpeed'", TextView.class);
    target.tvVerticalPlayAudio = Utils.findOptionalViewAsType(source, R.id.tv_vertical_play_audio, "field 'tvVerticalPlayAudio'", TextView.class);
    target.tvVerticalPlayRepeat = Utils.findOptionalViewAsType(source, R.id.tv_vertical_play_repeat, "field 'tvVerticalPlayRepeat'", TextView.class);
    target.tvVerticalPlaySubtitle = Utils.findOptionalViewAsType(source, R.id.tv_vertical_play_subtitle, "field 'tvVerticalPlaySubtitle'", TextView.class);
    target.tvVerticalPlayFollow = Utils.findOptionalViewAsType(source, R.id.tv_vertical_play_follow, "field 'tvVerticalPlayFollow'", TextView.class);
    target.tvVerticalPlayAi = Utils.findOptionalViewAsType(source, R.id.tv_vertical_play_ai, "field 'tvVerticalPlayAi'", TextView.class);
  }

  @Override
  public void unbind() {
    VerticalPlayerFunctionView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVerticalPlaySpeed = null;
    target.tvVerticalPlayAudio = null;
    target.tvVerticalPlayRepeat = null;
    target.tvVerticalPlaySubtitle = null;
    target.tvVerticalPlayFollow = null;
    target.tvVerticalPlayAi = null;
  }
}
