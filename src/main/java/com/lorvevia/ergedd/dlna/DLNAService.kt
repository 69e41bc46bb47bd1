/*
 * Runs the Cling UPnP service on Android with the stock Android configuration, except that UDA 1.0
 * service descriptors are parsed by the package's own SAX binder.
 */
package com.lorvevia.ergedd.dlna

import com.lorvevia.ergedd.dlna.v29.DLNAUDA10ServiceDescriptorBinderSAXImpl
import org.fourthline.cling.UpnpServiceConfiguration
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration
import org.fourthline.cling.android.AndroidUpnpServiceImpl
import org.fourthline.cling.binding.xml.ServiceDescriptorBinder

class DLNAService : AndroidUpnpServiceImpl() {

    override fun createConfiguration(): UpnpServiceConfiguration {
        // An anonymous subclass, so each call builds a new configuration object.
        return object : AndroidUpnpServiceConfiguration() {

            override fun createServiceDescriptorBinderUDA10(): ServiceDescriptorBinder {
                return DLNAUDA10ServiceDescriptorBinderSAXImpl()
            }
        }
    }
}
