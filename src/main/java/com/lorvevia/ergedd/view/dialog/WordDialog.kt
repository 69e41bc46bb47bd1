/*
 * Shows one dictionary word in a dialog: the word, its phonetic text, an audio button, a like
 * toggle and the translation with part-of-speech markers greyed out. newInstance packs the word
 * data and a layout flag into the arguments. onCreate reads them back, onCreateView shapes the
 * window and picks a layout from the flag, and onViewCreated binds and fills the views. Taps are
 * passed to listeners the host sets, setLiked lets the host update the like state afterwards, and
 * onDestroy reports the word to the dismiss listener.
 */
package com.lorvevia.ergedd.view.dialog

import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.WordInterpretationData
import com.lorvevia.ergedd.ui.phone.adapter.listener.PlayStateListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.TextSelectListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.ValueSelectListener
import com.lorvevia.ergedd.util.Utility
import java.util.regex.Pattern

class WordDialog: BaseDialogFragment() {

    var wordData: WordInterpretationData? = null
    var dismissListener: ValueSelectListener? = null
    var playAudioListener: TextSelectListener? = null
    var collectionListener: PlayStateListener? = null

    var closeView : ImageView? = null
    var collectionView: ImageView? = null
    /**
     * Filled from the word's audio_url in bindViews; taps on the word and on the audio icon both
     * pass it to playAudioListener, so it stays empty until the views are bound.
     */
    var audioUrl: String = ""
        get() = field

    var wordView: TextView? = null
    var phoneticView: TextView? = null
    var audioView: ImageView? = null

    var translationScrollView: NestedScrollView? = null
    var translationView: TextView? = null

    /**
     * Read from the arguments in onCreate and cast to Boolean in onCreateView, setupWindow and
     * bindViews, so those must run after onCreate; true gives the dialog_word layout in a
     * full-width window at the bottom, false gives the other layout, centred.
     */
    var vertical: Boolean? = false
        get() = field

    /**
     * newInstance writes and onCreate reads under these keys, so both must use the same ones for
     * the arguments to survive.
     */
    private val dataKey = "data"
    private val verticalKey = "isVertical"

    companion object Factory{
        @JvmStatic
        fun newInstance(wordInterpretationData: WordInterpretationData, isVertical: Boolean): WordDialog {
            val wordDialog = WordDialog()
            val bundle = Bundle()
            bundle.putSerializable(wordDialog.dataKey, wordInterpretationData)
            bundle.putBoolean(wordDialog.verticalKey, isVertical)
            wordDialog.arguments = bundle
            return wordDialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null cast throws when there are no arguments, so the dialog has to be created
        // through newInstance.
        wordData = arguments?.getSerializable(dataKey) as WordInterpretationData
        vertical = arguments?.getBoolean(verticalKey)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Sets the window size, gravity and animation before any content is inflated.
        setupWindow()
        return if (vertical as Boolean){
            inflater.inflate(R.layout.dialog_word, container, false)
        } else{
            inflater.inflate(R.layout.dialog_word_full_scrreen, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    private fun onCollectionClick(view: View){
        collectionListener?.let {
            val isLiked: Boolean
            val word: String
            val likeId: Int
            // With no word data the listener still gets false, an empty word and id 0; with data,
            // a null like flag, word or like_id throws at the !! assertions.
            if (wordData != null) {
                isLiked = wordData?.isIs_like()!!
                word = wordData?.word!!
                likeId = wordData?.like_id!!
            } else {
                isLiked = false
                word = ""
                likeId = 0
            }
            collectionListener?.onPlayStateChanged(isLiked, word, likeId)

        }
    }

    /**
     * Tapping the word plays the same audio as the speaker icon.
     */
    private fun onWordClick(view: View){
        playAudioListener?.let {
            playAudioListener?.onTextSelected(audioUrl)
        }

    }

    private fun onAudioClick(view: View){
        playAudioListener?.let {
            playAudioListener?.onTextSelected(audioUrl)
        }
    }

    private fun onCloseClick(view: View){
        dismiss()
    }

    // Greys out every dictionary part-of-speech marker found in the translation text
    fun highlightPos(translations: String): SpannableStringBuilder {
        // Each entry from Utility.getDictionaryPos() is compiled as a regular expression, not
        // literal text, and matched against the original string, so match offsets line up with the
        // builder; a match covering characters 3 to 5 gets a grey span from 3 to 5.
        val spanBuilder = SpannableStringBuilder(translations)

        for (pos in Utility.getDictionaryPos()) {
            val pattern = Pattern.compile(pos)
            val matcher = pattern.matcher(translations)
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                spanBuilder.setSpan(ForegroundColorSpan(requireContext().resources.getColor(R.color.color_7A7A7A)),start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
        return spanBuilder
    }


    fun bindViews(view: View){
        closeView = view.findViewById<ImageView>(R.id.ivClose)
        collectionView = view.findViewById<ImageView>(R.id.ivCollection)
        collectionView?.setOnClickListener {onCollectionClick(it)}
        wordView = view.findViewById<TextView>(R.id.tv_word)
        wordView?.setOnClickListener {onWordClick(it)}
        phoneticView = view.findViewById<TextView>(R.id.tv_audio_translate)
        audioView = view.findViewById<ImageView>(R.id.iv_audio)
        audioView?.setOnClickListener {onAudioClick(it)}
        translationScrollView = view.findViewById<NestedScrollView>(R.id.ns_word_translate)
        translationView = view.findViewById<TextView>(R.id.tv_word_translate)
        closeView?.setOnClickListener { onCloseClick(it) }

        // With no word data nothing is filled in, and the views keep their layout defaults.
        wordData?.let {
            if (it.isIs_like()!!){
                collectionView?.isSelected = true
            }else{
                collectionView?.isSelected = false
            }
            wordView?.text = it.word

            if (TextUtils.isEmpty(it.phonetic)){
                phoneticView?.visibility = View.GONE
            }else{
                phoneticView?.visibility = View.VISIBLE
                // Wraps the phonetic text in slashes, so "abc" shows as "/abc/".
                phoneticView?.text = "/${it.phonetic}/"
            }

            // A null audio_url throws here; an empty one hides the audio icon.
            audioUrl = it.audio_url!!
            if (!TextUtils.isEmpty(audioUrl)){
                audioView?.visibility = View.VISIBLE
            }else{
                audioView?.visibility = View.GONE
            }
            val translations = it.getTranslations()
            // With empty translations the scroll view stays visible in the vertical layout and is
            // hidden in the other one.
            if (!TextUtils.isEmpty(translations)){
                val spanTranslations = highlightPos(translations)
                translationView?.text = spanTranslations
            }else{
                if (vertical as Boolean){
                    translationScrollView?.visibility = View.VISIBLE
                }else{
                    translationScrollView?.visibility = View.GONE
                }
            }
        }
    }

    override fun onDestroy() {
        // Runs on destroy rather than on dismiss, and sends an empty string when there is no word
        // data.
        dismissListener?.onValueSelected(if (wordData != null) wordData?.word else "")
        super.onDestroy()
    }

    /**
     * Only delegates to the base class.
     */
    override fun dismiss() {
        super.dismiss()
    }


    fun setupWindow(){
        val window = dialog!!.window
        if (vertical as Boolean) {
            window!!.setWindowAnimations(R.style.CacheClearDialogAnimStyle)
        }
        val attr = window?.attributes
        // Removing the decor padding lets a MATCH_PARENT width reach the screen edges.
        window?.decorView?.setPadding(0, 0, 0, 0)
        if (vertical as Boolean){
            attr?.width = WindowManager.LayoutParams.MATCH_PARENT
            attr?.height = WindowManager.LayoutParams.WRAP_CONTENT
            attr?.gravity = Gravity.BOTTOM
        }else{
            attr?.width = WindowManager.LayoutParams.WRAP_CONTENT
            attr?.height = WindowManager.LayoutParams.WRAP_CONTENT
            attr?.gravity = Gravity.CENTER
        }

        // The attributes are assigned back so that the changed width, height and gravity take
        // effect.
        window?.attributes = attr
        // On API 30 and above the insets controller hides the navigation bar; older versions use
        // the sticky immersive flags, which hide the bar again after the user swipes it in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            window?.decorView?.windowInsetsController?.hide(WindowInsets.Type.navigationBars())
        }else{
            window?.decorView!!.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    /**
     * Updates both the model and the icon, so the next collection tap reports the new state.
     */
    fun setLiked(isLiked: Boolean){
        wordData?.setIs_like(isLiked)
        if (isLiked){
            collectionView?.isSelected = true
        }else{
            collectionView?.isSelected = false
        }
    }

    /**
     * The listener is only stored; while it is unset, collection taps do nothing.
     */
    fun setOnCollctionWordListener(onCollctionWordListener: PlayStateListener) {
        collectionListener = onCollctionWordListener
    }
    fun setOnDismissListener(onDismissListener: ValueSelectListener) {
        dismissListener = onDismissListener
    }

    fun setOnPlayAudioListener(onPlayAudioListener: TextSelectListener) {
        playAudioListener = onPlayAudioListener
    }

}
