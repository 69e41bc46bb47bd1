/*
 * Lists DLNA devices by name. setDevices replaces the whole list and rebinds every row. A row tap
 * hands the DeviceInfo at that row, together with its positions, to listener.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnemex.dlnasender.api.bean.DeviceInfo
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener

class DlnaDeviceAdapter : RecyclerView.Adapter<DlnaDeviceAdapter.VH>() {

    var listener: ItemClickListener? = null

    /**
     * Holds its own list, so later changes to the caller's list do not alter what is displayed
     * until setDevices is called again.
     */
    private val devices: MutableList<DeviceInfo> = mutableListOf()

    fun setDevices(list: List<DeviceInfo>) {
        devices.clear()
        devices.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_dlna_device, parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val device = devices[position]
        holder.deviceName.text = device.name
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun getItemCount(): Int = devices.size

    inner class VH(itemView: View): RecyclerView.ViewHolder(itemView) {
        val deviceName: TextView by lazy { itemView.findViewById(R.id.device_name) }
        val clickListener: View.OnClickListener = View.OnClickListener {
            onItemClick(it)
        }
        init {
            itemView.setOnClickListener(clickListener)
        }

        private fun onItemClick(view: View) {
            // Reads the device at the holder's current position, so the list must not shrink
            // between binding and the click.
            listener?.onItemClick(view, devices[position], bindingAdapterPosition, position)
        }
    }
}
