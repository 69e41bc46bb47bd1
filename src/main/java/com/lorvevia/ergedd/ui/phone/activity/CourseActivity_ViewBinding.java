/*
 * Binds CourseActivity's view fields and click handlers for ButterKnife. The constructor looks up
 * each required view in source and fails if one is missing. It then attaches debouncing click
 * listeners that call onCloseClicked and onBackClicked. unbind reverses this by nulling the
 * activity's fields and removing the listeners; the two stored view references exist so unbind can
 * clear them. Calling unbind a second time throws.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.Fruit2VipMaskView;
import com.lorvevia.ergedd.view.course.CourseMapView;

public class CourseActivity_ViewBinding implements Unbinder {
    public CourseActivity target;

    public View viewCloseLayout;
    public View viewCourseBack;

    @UiThread
    public CourseActivity_ViewBinding(final CourseActivity target, View source) {
        this.target = target;

        View view;
        // The required-view lookups throw if the id is absent from the layout, and the message
        // names the field.
        target.mapView = Utils.findRequiredViewAsType(source, R.id.course_map_view, "field 'mapView'", CourseMapView.class);
        target.taotaoLoadingView = Utils.findRequiredView(source, R.id.course_taotao_loading, "field 'taotaoLoadingView'");
        target.taotaoLoadingAnimationView = Utils.findRequiredViewAsType(source, R.id.course_taotao_loading_animation, "field 'taotaoLoadingAnimationView'", ImageView.class);
        target.fruit2VipMaskView = Utils.findRequiredViewAsType(source, R.id.fruit_to_vip_container, "field 'fruit2VipMaskView'", Fruit2VipMaskView.class);
        view = Utils.findRequiredView(source, R.id.close_layout, "field 'closeLayout' and method 'onCloseClicked'");
        target.closeLayout = Utils.castView(view, R.id.close_layout, "field 'closeLayout'", LinearLayout.class);
        viewCloseLayout = view;
        // The debouncing listener drops rapid repeat clicks, so a double tap does not run the
        // close handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.course_back, "method 'onBackClicked'");
        viewCourseBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CourseActivity target = this.target;
        // target doubles as the bound flag: null means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mapView = null;
        target.taotaoLoadingView = null;
        target.taotaoLoadingAnimationView = null;
        target.fruit2VipMaskView = null;
        target.closeLayout = null;

        viewCloseLayout.setOnClickListener(null);
        viewCloseLayout = null;
        viewCourseBack.setOnClickListener(null);
        viewCourseBack = null;
    }
}
