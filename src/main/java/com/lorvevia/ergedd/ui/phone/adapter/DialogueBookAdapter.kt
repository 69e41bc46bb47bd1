/*
 * Shows a list of sentence records, each with its album name, and supports an optional
 * multi-select mode. Callers fill the list with setSentences or appendSentences, and they switch
 * selection through selectMode and selectedSentences. Every mutator calls notifyDataSetChanged, so
 * each row rebinds its select icon. Tapping a row forwards the record to listener. Tapping the
 * select icon toggles that record and posts a StatusEvent on the default EventBus saying whether
 * none, some or all rows are now selected.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.SentenceData
import com.lorvevia.ergedd.event.StatusEvent
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import de.greenrobot.event.EventBus
import java.util.Locale

class DialogueBookAdapter : RecyclerView.Adapter<DialogueBookAdapter.VH>() {

    @JvmField
    var listener: ItemClickListener? = null

    private val sentences: MutableList<SentenceData> = mutableListOf()

    private var selectMode: Boolean = false
    /**
     * Public and nullable: selectAll dereferences it with !! and so needs it non-null, while
     * toggleSelection replaces a null with a fresh list.
     */
    var selectedSentences: ArrayList<SentenceData>? = arrayListOf()

    fun setSentences(newSentences: List<SentenceData>) {
        sentences.clear()
        sentences.addAll(newSentences)
        notifyDataSetChanged()
    }

    fun appendSentences(newSentences: List<SentenceData>) {
        if (newSentences.isNullOrEmpty()) return
        var changed = false
        newSentences.forEach {
            // Duplicates, judged by SentenceData equality, are skipped, and rows rebind only if at
            // least one record was added; each contains call scans the whole list.
            if (!sentences.contains(it)) {
                sentences.add(it)
                changed = true
            }
        }
        if (changed) notifyDataSetChanged()
    }

    fun isAllSelected(): Boolean {
        // Returns false when the selection is null. With an empty list it returns true for any
        // non-null selection, and extra selected records that are not in the list do not change
        // the result.
        return selectedSentences?.containsAll(sentences) == true
    }

    fun selectAll() {
        selectedSentences!!.clear()
        selectedSentences!!.addAll(sentences)
        notifyDataSetChanged()
    }

    fun deselectAll() {
        selectedSentences?.clear()
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedSentences?.clear()
        // Leaving select mode goes through setSelectMode, which performs the rebind.
        setSelectMode(false)
    }

    fun toggleSelection(sentenceData: SentenceData) {
        // A null selection becomes a new empty list, which is written back to the field
        // afterwards.
        val selected = selectedSentences ?: arrayListOf()
        if (selected.contains(sentenceData)) {
            selected.remove(sentenceData)
        } else {
            selected.add(sentenceData)
        }
        selectedSentences = selected
        notifyDataSetChanged()
    }

    fun setSelectMode(checked: Boolean) {
        selectMode = checked
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_dialogue_book, parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val sentenceData = sentences[position]
        val selected = selectedSentences

        when {
            // The icon is marked selected only when this exact record is in the selection.
            selected.isNullOrEmpty() -> holder.selectIcon.isSelected = false
            selected.contains(sentenceData) -> holder.selectIcon.isSelected = true
            else -> holder.selectIcon.isSelected = false
        }
        if (!TextUtils.isEmpty(sentenceData.sentence)) {
            // Splits on newlines and drops trailing empty pieces: "Hi\nnull" shows only "Hi",
            // "Hi\nThere" shows the full text, "Hi\n\nX" shows "Hi", and "Hi\n" leaves one piece,
            // so the full text is shown.
            val lines = sentenceData.sentence?.split("\n".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
            if (lines != null && lines.size > 1) {
                val firstLine = lines[0]
                val secondLine = lines[1]
                if (!TextUtils.isEmpty(secondLine)) {
                    // The lowercase comparison means "NULL" or "Null" on the second line also
                    // hides everything after the first line.
                    if ("null" != secondLine!!.lowercase(Locale.ROOT)) {
                        holder.sentenceText.text = sentenceData.sentence
                    } else {
                        holder.sentenceText.text = firstLine
                    }
                } else {
                    holder.sentenceText.text = firstLine
                }
            } else {
                holder.sentenceText.text = sentenceData.sentence
            }
        } else {
            holder.sentenceText.text = sentenceData.sentence
        }
        holder.albumText.text = holder.itemView.context.resources.getString(R.string.from_album) + " " + sentenceData.album_name
        // GONE, rather than INVISIBLE, so the icon takes no space outside select mode.
        holder.selectIcon.visibility = if (selectMode) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener(holder.itemClickListener)
    }

    override fun getItemCount() = sentences.size

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each lookup runs once per holder on first access and is cached for later binds.
         */
        val sentenceText: TextView by lazy { itemView.findViewById(R.id.sentence_text) }
        val albumText: TextView by lazy { itemView.findViewById(R.id.album_text) }
        val selectIcon: ImageView by lazy { itemView.findViewById(R.id.sentence_select) }

        val itemClickListener: View.OnClickListener = View.OnClickListener {
            onItemClick(it)
        }

        private fun onItemClick(view: View) {
            // Looks up the record by the holder's position at click time and passes both
            // bindingAdapterPosition and position to the listener.
            listener?.onItemClick(view, sentences[position], bindingAdapterPosition, position)
        }

        private fun onSelectClick(@Suppress("UNUSED_PARAMETER") view: View) {
            val sentenceData = sentences[position]
            toggleSelection(sentenceData)
            val mSelectedSentences = selectedSentences
            // Events are checked in this order: empty selection first, then all selected,
            // otherwise partly selected.
            if (mSelectedSentences == null || mSelectedSentences.size == 0) {
                EventBus.getDefault().post(StatusEvent("ACTION_ALL_UNSELECTED"))
                return
            }
            if (isAllSelected()) {
                EventBus.getDefault().post(StatusEvent("ACTION_ALL_SELECTED"))
            } else {
                EventBus.getDefault().post(StatusEvent("ACTION_PART_SELECTED"))
            }
        }

        init {
            // The icon has its own click handler, so a tap on it toggles selection instead of
            // triggering the row's item click.
            selectIcon.setOnClickListener { onSelectClick(it) }
            itemView.setOnClickListener(itemClickListener)
        }
    }

}
