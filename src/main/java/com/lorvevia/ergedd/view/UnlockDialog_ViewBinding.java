/*
 * Wires an UnlockDialog to its layout: fills its view fields from the source view and routes
 * clicks on the root, close button and no-show row to the dialog's handlers. The three clickable
 * views are also kept here so unbind can detach their listeners. unbind may run only once, and it
 * clears every field it set.
 */
package com.lorvevia.ergedd.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class UnlockDialog_ViewBinding implements Unbinder {
    public UnlockDialog target;
    /**
     * These three hold the clickable views only so that unbind can remove their listeners. They
     * are not used anywhere else.
     */
    public View viewRoot;
    public View viewClose;
    public View viewNoShowLayout;

    @UiThread
    public UnlockDialog_ViewBinding(final UnlockDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is missing or the view has another type, so a
        // layout without any of these ids fails at bind time, not later.
        target.tipText = Utils.findRequiredViewAsType(source, R.id.tip_text, "field 'tipText'", CommonTextView.class);
        target.question_before = Utils.findRequiredViewAsType(source, R.id.unlock_question_before, "field 'question_before'", CommonTextView.class);
        target.question_last = Utils.findRequiredViewAsType(source, R.id.unlock_question_last, "field 'question_last'", CommonTextView.class);
        target.input = Utils.findRequiredViewAsType(source, R.id.unlock_input, "field 'input'", CommonTextView.class);
        // The root view fills both the root field and the rootClick handler, which is why it is
        // looked up as a plain View and not cast.
        view = Utils.findRequiredView(source, R.id.root, "field 'root' and method 'rootClick'");
        target.root = view;
        viewRoot = view;
        // DebouncingOnClickListener ignores a second click that arrives before the first one has
        // been handled, so rapid taps call rootClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.rootClick();
            }
        });
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", CommonTextView.class);
        view = Utils.findRequiredView(source, R.id.close, "field 'closeView' and method 'closeClick'");
        // The lookup is done once as a View for the listener, then cast for the field. A view that
        // is not an ImageView throws here.
        target.closeView = Utils.castView(view, R.id.close, "field 'closeView'", ImageView.class);
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.unlock_no_show_layout, "field 'noShowLayout' and method 'onViewClicked'");
        target.noShowLayout = Utils.castView(view, R.id.unlock_no_show_layout, "field 'noShowLayout'", LinearLayout.class);
        viewNoShowLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.noShowImage = Utils.findRequiredViewAsType(source, R.id.unlock_no_show_btn, "field 'noShowImage'", ImageView.class);
        // Index i of number_array holds the view with id number_i, for 0 through 9. Every lookup
        // is required and never yields null, so the filtered array always has ten entries.
        target.number_array = Utils.arrayFilteringNull(
            Utils.findRequiredViewAsType(source, R.id.number_0, "field 'number_array'", CommonTextView.class),
            Utils.findRequiredViewAsType(source, R.id.number_1, "field 'number_array'", CommonTextView.class),
            Utils.findRequiredViewAsType(source, R.id.number_2, "field 'number_array'", CommonTextView.class),
            Utils.findRequiredViewAsType(source, R.id.number_3, "field 'number_array'", CommonTextView.class),
            Utils.findRequiredViewAsType(source, R.id.number_4, "field 'number_array'", CommonTextView.class),
            Utils.findRequiredViewAsType(source, R.id.number_5, "field 'number_array'", CommonTextView.class),
            Utils.findRequiredViewAsType(source, R.id.number_6, "field 'number_array'", CommonTextView.class),
            Utils.findRequiredViewAsType(source, R.id.number_7, "field 'number_array'", CommonTextView.class),
            Utils.findRequiredViewAsType(source, R.id.number_8, "field 'number_array'", CommonTextView.class),
            Utils.findRequiredViewAsType(source, R.id.number_9, "field 'number_array'", CommonTextView.class));
    }

    @Override
    public void unbind() {
        UnlockDialog target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tipText = null;
        target.question_before = null;
        target.question_last = null;
        target.input = null;
        target.root = null;
        target.title = null;
        target.closeView = null;
        target.noShowLayout = null;
        target.noShowImage = null;
        target.number_array = null;

        // Listeners are removed so that the views no longer hold a reference to the dialog after
        // unbinding.
        viewRoot.setOnClickListener(null);
        viewRoot = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
        viewNoShowLayout.setOnClickListener(null);
        viewNoShowLayout = null;
    }
}
