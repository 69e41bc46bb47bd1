/*
 * Shows a bottom-anchored picker listing the names of the supplied BabyInfoBean entries and
 * reports the chosen name and an index to a TextActionListener. Callers must call setBabyInfos and
 * setSelectedAge before the view is created, because onViewCreated wires the views and then builds
 * the picker from those fields. Scrolling the picker updates selectedName and selectedIndex by
 * matching keys. The confirm row strips spaces from the name, calls the listener and dismisses.
 * Window size, animation and navigation-bar hiding are applied in onCreateView.
 */
package com.lorvevia.ergedd.view.dialog

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.ScreenUtils
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.BabyInfoBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.TextActionListener
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.ergedd.view.numberpicker.NumberPickerView

class AgeDialog : BaseDialogFragment() {
    private var confirmLayout: LinearLayout? = null
    private var agePicker: NumberPickerView? = null
    private var selectedAge = 0
    private var selectedIndex = 0
    private var confirmListener: TextActionListener? = null
    /**
     * This is an owned copy: setBabyInfos clears and refills it, so later changes to the caller's
     * list are not seen here.
     */
    private var babyInfos: ArrayList<BabyInfoBean> = ArrayList()
    private var selectedName = ""
    fun setonConfirmListener(listener: TextActionListener) {
        confirmListener = listener
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        if (confirmListener != null) {
            if (!TextUtils.isEmpty(selectedName)) {
                // Removes every space, not just those at the ends: "Age 3" becomes "Age3".
                selectedName = selectedName.replace(" ", "")
            }
            confirmListener?.onTextAction(selectedName, selectedIndex)
        }
        // Dismisses even when no listener was set.
        dismiss()
    }

    /**
     * Compares the picker's new position, as a decimal string, against each entry's key, skipping
     * unnamed entries, and keeps the first match. With no match, the previous name and index stay
     * as they were.
     */
    private fun onAgeValueChanged(picker: NumberPickerView, oldVal: Int, newVal: Int) {
        for (i in babyInfos.indices) {
            val info = babyInfos[i]
            if (TextUtils.isEmpty(info.name)) {
                continue
            }
            if (newVal.toString() == info.key) {
                selectedName = info.name
                selectedIndex = newVal
                break
            }
        }
    }

    fun setSelectedAge(age: Int) {
        selectedAge = age
    }

    private fun setupPicker() {
        val values: MutableList<String> = ArrayList()
        // Picker position to show; stays 0 when no entry matches the selected age
        var index = 0
        // values holds only named entries, so index counts within that filtered list while
        // selectedIndex is the position in babyInfos: with an unnamed first entry and a key match
        // at i = 2, index is 1 and selectedIndex is 2.
        for (i in babyInfos.indices) {
            val info = babyInfos[i]
            if (TextUtils.isEmpty(info.name)) {
                continue
            }
            val tag = info.key
            if (!TextUtils.isEmpty(tag) && tag == selectedAge.toString()) {
                selectedName = info.name
                selectedIndex = i
                index = values.size
            }
            values.add(info.name)
        }
        val texts = values.toTypedArray<String>()
        agePicker?.setDisplayedValues(texts)
        agePicker?.minValue = 0
        // The range covers exactly the collected names; three names give 0..2.
        agePicker?.maxValue = values.size - 1
        agePicker?.value = index
    }

    private fun initViews(view: View) {
        val backView = view.findViewById<ImageView>(R.id.title_back)
        backView.visibility = View.GONE
        val titleView = view.findViewById<CommonTextView>(R.id.title_text)
        titleView.setText(R.string.choice_baby_age)
        titleView.setTextSize(20f)
        val okViw = view.findViewById<ImageView>(R.id.title_right_image)
        okViw.visibility = View.VISIBLE
        // The right title image only closes the dialog; the listener is not called.
        okViw.setOnClickListener { onCancelClick(okViw) }
        confirmLayout = view.findViewById(R.id.baby_age_confirm_layout)
        confirmLayout?.setOnClickListener { onConfirmClick(confirmLayout!!) }
        agePicker = view.findViewById(R.id.baby_age)
        agePicker?.setOnValueChangedListener { picker: NumberPickerView, oldVal, newVal -> onAgeValueChanged(picker, oldVal, newVal) }
    }

    fun setBabyInfos(infos: List<BabyInfoBean>) {
        babyInfos.clear()
        babyInfos.addAll(infos)
    }

    private fun setupWindow() {
        // The !! calls throw if the fragment has no dialog or window at this point.
        val window = dialog!!.window
        window!!.setWindowAnimations(R.style.CacheClearDialogAnimStyle)
        val params = window.attributes
        window.decorView.setPadding(0, 0, 0, 0)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        // 65.2% of ScreenUtils.getScreenHeight(), truncated: 2000 gives 1304.
        params.height = (ScreenUtils.getScreenHeight() * 0.652).toInt()
        params.gravity = Gravity.BOTTOM
        window.attributes = params

        val windowController: WindowInsetsController?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowController = window.decorView.windowInsetsController
            if (windowController != null) {
                windowController.hide(WindowInsets.Type.navigationBars())
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setupWindow()
        return inflater.inflate(R.layout.dialog_select_baby_age, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // Must follow initViews, which assigns agePicker; otherwise the safe calls in setupPicker
        // do nothing.
        setupPicker()
    }
}
