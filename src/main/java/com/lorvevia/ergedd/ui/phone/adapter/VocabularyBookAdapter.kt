/*
 * Shows a vocabulary book as an expandable RecyclerView list. Each group row shows a word, its
 * phonetic and a selection checkbox, and its child row shows the translation with part-of-speech
 * markers greyed. Expanding or collapsing a group switches its icons and margins, and expanding
 * also posts the word's audio URL on the default EventBus and logs a tracking event. Selection
 * lives in selectedWords, which all rows share; a row's checkbox toggles it and then posts a
 * StatusEvent saying whether none, some or all words are selected. Each mutator calls
 * notifyDataSetChanged, so every visible row rebinds with the current selection and mode.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.WordData
import com.lorvevia.ergedd.event.AudioUrlEvent
import com.lorvevia.ergedd.event.StatusEvent
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.track.TrackSdk
import de.greenrobot.event.EventBus
import java.util.regex.Pattern
import pokercc.android.expandablerecyclerview.ExpandableAdapter

/**
 * Each word in wordList is one expandable row with exactly one child row holding its translation.
 * Selection and checkbox visibility are adapter-wide state; they and each group's expanded look
 * are applied on every bind.
 */
class VocabularyBookAdapter : ExpandableAdapter<ExpandableAdapter.ViewHolder>() {
    /**
     * Group index is list index; WordData equality decides duplicates in appendWords and matches
     * against selectedWords.
     */
    val wordList = ArrayList<WordData>()
    private var isExpended = false
    /**
     * Matches words by equality; the setter is private, and only toggleSelection reassigns it, to
     * a fresh list when it is null.
     */
    var selectedWords: ArrayList<WordData>? = ArrayList()
        private set
    @JvmField
    var itemClickListener: ItemClickListener? = null
    /**
     * When false, every group row hides its checkbox on bind.
     */
    private var showSelect = false

    override fun getGroupCount(): Int {
        return wordList.size
    }

    override fun getChildCount(groupPosition: Int): Int {
        return 1
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): ExpandableAdapter.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return VHChild(inflater.inflate(R.layout.item_vocabulary_book_child, parent, false))
    }

    /**
     * Null or empty translations blank the text, so a recycled row does not keep an earlier word's
     * translation.
     */
    override fun onBindChildViewHolder(viewHolder: ViewHolder, groupPosition: Int, childPosition: Int, payloads: MutableList<Any>) {
        viewHolder as VHChild
        val item = wordList[groupPosition]
        val wordTranslate = item.translations
        if (wordTranslate?.isNotEmpty() == true) {
            val span = viewHolder.itemView.context.buildTranslationSpans(wordTranslate)
            viewHolder.wordTranslate?.text = span
        } else {
            viewHolder.wordTranslate?.text = ""
        }
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): ExpandableAdapter.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return VH(inflater.inflate(R.layout.item_vocabulary_book, parent, false))
    }

    override fun onBindGroupViewHolder(viewHolder: ViewHolder, groupPosition: Int, isExpanded: Boolean, payloads: MutableList<Any>) {
        viewHolder as VH
        val item = wordList[groupPosition]
        // Recomputed on every bind so rows reflect toggles after notifyDataSetChanged; a null or
        // empty selection leaves the checkbox unselected.
        if (selectedWords?.size ?: 0 > 0) {
            if (selectedWords!!.contains(item)) {
                viewHolder.wordSelect.isSelected = true
            } else {
                viewHolder.wordSelect.isSelected = false
            }
        } else {
            viewHolder.wordSelect.isSelected = false
        }
        viewHolder.wordText.text = item.word
        viewHolder.wordPronounce.text = "/${item.phonetic}/"
        if (showSelect) {
            viewHolder.wordSelect.visibility = View.VISIBLE
        } else {
            viewHolder.wordSelect.visibility = View.GONE
        }
        // Uses the per-group isExpanded argument, so each rebound row matches its own
        // expanded state.
        if (isExpanded) {
            expandItem(viewHolder)
        } else {
            collapseItem(viewHolder)
        }
    }

    /**
     * Runs on an expand or collapse change of one group, unlike onBindGroupViewHolder which also
     * runs on plain rebinds, so the audio post and tracking fire once per toggle.
     */
    override fun onGroupViewHolderExpandChange(viewHolder: ViewHolder, groupPosition: Int, animDuration: Long, isExpanded: Boolean) {
        viewHolder as VH
        val wordData = wordList[groupPosition]
        val audioUrl = wordData.audio_url
        if (isExpanded) {
            // Only expanding posts the audio URL; audio_url must be non-null here or the !!
            // throws.
            EventBus.getDefault().post(AudioUrlEvent(audioUrl!!))
            expandItem(viewHolder)
        } else {
            collapseItem(viewHolder)
        }
        // The tracking event fires on both expand and collapse.
        TrackSdk.onEvent("neword", "neword.word.click", "0", null, null, wordData.word, null)
    }

    fun isAllSelected(): Boolean {
        // Also true when wordList is empty, since containsAll of an empty list is true; false when
        // selectedWords is null.
        if (selectedWords?.containsAll(wordList) == true) {
            return true
        }
        return false
    }

    fun clearSelectedWords() {
        selectedWords?.clear()
        notifyDataSetChanged()
    }

    fun toggleSelection(wordData: WordData) {
        if (selectedWords == null) {
            selectedWords = ArrayList()
        }
        // Removes only the first equal entry; adding happens only when absent, so this method
        // never lists a word twice.
        if (selectedWords!!.contains(wordData)) {
            selectedWords!!.remove(wordData)
        } else {
            selectedWords!!.add(wordData)
        }
        notifyDataSetChanged()
    }

    fun setWordList(words: List<WordData>) {
        wordList.clear()
        wordList.addAll(words)
        notifyDataSetChanged()
    }

    /**
     * Adds only words not already present by equality, keeping their order; e.g. wordList [a, b]
     * plus [b, c] gives [a, b, c], while appending just [a] changes nothing and skips the notify.
     */
    fun appendWords(words: List<WordData>) {
        var addedItem = false
        if (words.isNotEmpty()) {
            for (w in words) {
                if (!wordList.contains(w)) {
                    wordList.add(w)
                    addedItem = true
                }
            }
        }
        if (addedItem) notifyDataSetChanged()
    }

    /**
     * 设置展示多选框
     * @param showSelect
     */
    fun setSelectionMode(showSelect: Boolean) {
        // Rebinding all rows applies the new checkbox visibility at once.
        this.showSelect = showSelect
        notifyDataSetChanged()
    }

    /**
     * Stores the flag only; row layouts follow each group's own expanded state.
     */
    fun setExpanded(expand: Boolean) {
        this.isExpended = expand
    }

    /**
     * Builds fresh LayoutParams on each call, so any rules the layout XML set on contentLayout are
     * replaced; collapsed rows keep a 20dp bottom margin, while expandItem uses 0.
     */
    fun collapseItem(holder: VH) {
        holder.wordCollection.visibility = View.GONE
        holder.wordPronounce.visibility = View.GONE
        holder.wordBoundary.visibility = View.VISIBLE
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = Utility.dp(17)
        layoutParams.rightMargin = Utility.dp(17)
        layoutParams.topMargin = Utility.dp(20)
        layoutParams.bottomMargin = Utility.dp(20)
        holder.contentLayout.layoutParams = layoutParams
    }

    fun expandItem(holder: VH) {
        holder.wordCollection.visibility = View.VISIBLE
        holder.wordPronounce.visibility = View.VISIBLE
        holder.wordBoundary.visibility = View.GONE
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = Utility.dp(17)
        layoutParams.rightMargin = Utility.dp(17)
        layoutParams.topMargin = Utility.dp(20)
        layoutParams.bottomMargin = Utility.dp(0)
        holder.contentLayout.layoutParams = layoutParams
    }

    /**
     * Copies the current wordList, so words appended later start unselected and isAllSelected
     * turns false again.
     */
    fun selectAll() {
        selectedWords!!.clear()
        selectedWords!!.addAll(wordList)
        notifyDataSetChanged()
    }

    /**
     * Unlike clearSelectedWords, this also leaves selection mode; the notify comes from
     * setSelectionMode.
     */
    fun clearSelection() {
        selectedWords?.clear()
        setSelectionMode(false)
    }

    // Greys out every part-of-speech marker found in the translation text
    fun Context.buildTranslationSpans(translations: String): SpannableStringBuilder {
        val spannable = SpannableStringBuilder(translations)
        val dictionaryPos = Utility.getDictionaryPos()
        for (pos in dictionaryPos) {
            val pattern = Pattern.compile(pos)
            val matcher = pattern.matcher(translations)
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                val span = ForegroundColorSpan(
                    this.resources.getColor(R.color.color_999999)
                )
                spannable.setSpan(
                    span, start, end,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }
        return spannable
    }

    inner class VH(itemView: View) : ViewHolder(itemView) {
        /**
         * Views are looked up on first access; init touches wordCollection and wordSelect, so
         * those two resolve when the holder is built.
         */
        val contentLayout: RelativeLayout by lazy { itemView.findViewById(R.id.content_layout) }
        val wordText: TextView by lazy { itemView.findViewById(R.id.word_text) }
        val wordPronounce: TextView by lazy { itemView.findViewById(R.id.word_pronounce) }
        val wordSelect: ImageView by lazy { itemView.findViewById(R.id.word_select) }
        val wordCollection: ImageView by lazy { itemView.findViewById(R.id.word_collection) }
        val wordBoundary: View by lazy { itemView.findViewById(R.id.word_boundary) }

        init {
            wordCollection.setOnClickListener {
                itemClickListener?.onItemClick(it, wordList[position / 2], bindingAdapterPosition, position)
            }
            wordSelect.setOnClickListener {
                // Halves the flat adapter position to pick the word, e.g. position 6 reads
                // wordList[3].
                val wordData = wordList[position / 2]
                toggleSelection(wordData)
                // Reports the state after the toggle. No words gives ACTION_ALL_UNSELECTED, every
                // word of wordList gives ACTION_ALL_SELECTED, and anything else gives
                // ACTION_PART_SELECTED; e.g. with three words, ticking the last unticked one sends
                // ALL_SELECTED.
                if (selectedWords?.size ?: 0 == 0) {
                    EventBus.getDefault().post(StatusEvent("ACTION_ALL_UNSELECTED"))
                } else {
                    if (selectedWords!!.containsAll(wordList)) {
                        EventBus.getDefault().post(StatusEvent("ACTION_ALL_SELECTED"))
                    } else {
                        EventBus.getDefault().post(StatusEvent("ACTION_PART_SELECTED"))
                    }
                }
            }
        }
    }

    inner class VHChild(itemView: View) : ViewHolder(itemView) {
        val wordTranslate: TextView by lazy { itemView.findViewById(R.id.word_translate) }
        val wordBoundary: View by lazy { itemView.findViewById(R.id.word_boundary) }
    }
}
