/*
 * Shows the albums of one category. It reads the category id and name from routed extras, falls
 * back to PARAMS_ extras, titles the screen and hosts a CategoryAlbumFragment that receives both
 * values as arguments. Injection must run before the fallback checks so that those checks see the
 * routed values.
 */
package com.lorvevia.ergedd.ui.phone.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.router.RouterHelper
import com.lorvevia.ergedd.ui.base.UIBaseActivity
import com.lorvevia.ergedd.ui.phone.fragment.CategoryAlbumFragment
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView

@Route(path = "/home/tag")
class CategoryAlbumActivity : UIBaseActivity() {

    @Autowired(name = "id")
    @JvmField
    var categoryId = -1

    @Autowired(name = "name")
    @JvmField
    var categoryName = ""

    private var albumFragment: CategoryAlbumFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RouterHelper.getInstance().inject(this)

        setContentView(R.layout.activity_album)

        setStatusBarAndNavigation()

        findViewById<ImageView>(R.id.title_back).setOnClickListener { onBackClick(it) }

        setStatusMargin(ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dp2px(50)))

        if (intent == null) {
            finish()
            return
        }
        // The routed "id" wins, and the PARAMS_CATEGORY_ID extra is read only when injection left
        // the -1 default.
        if (categoryId == -1) {
            categoryId = intent?.getIntExtra("PARAMS_CATEGORY_ID", -1) ?: -1
        }
        if (TextUtils.isEmpty(categoryName)) {
            categoryName = intent?.getStringExtra("PARAMS_CATEGORY_NAME") ?: ""
        }

        if (categoryId == -1) {
            finish()
            return
        }

        findViewById<CommonTextView>(R.id.title_text).let {
            it.typeface = Utility.getTypeface(this)
            it.text = categoryName
        }

        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        // The fragment gets its values through its arguments bundle under the PARAMS_ keys, and it
        // replaces whatever is in flContent.
        albumFragment = CategoryAlbumFragment().also {
            val bundle = Bundle()
            bundle.putInt("PARAMS_CATEGORY_ID", categoryId)
            bundle.putString("PARAMS_CATEGORY_NAME", categoryName)
            it.arguments = bundle

            fragmentTransaction.replace(R.id.flContent, it).commit()
        }
    }

    /**
     * Delegates to onBackPressed so the title's back arrow behaves like the system back action.
     */
    fun onBackClick(view: View) {
        onBackPressed()
    }
}
