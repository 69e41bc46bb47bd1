/*
 * Parses a UPnP service descriptor into a Cling Service after stripping whitespace from both ends
 * of the XML. Basic fields are copied from the undescribed service into a MutableService, which
 * the base RootHandler fills while DLNASAXParser parses. The result is then built against the
 * original service's device. Validation errors pass through unchanged, and any other failure is
 * wrapped in DescriptorBindingException.
 */
package com.lorvevia.ergedd.dlna.v29

import java.io.StringReader
import org.fourthline.cling.binding.staging.MutableService
import org.fourthline.cling.binding.xml.DescriptorBindingException
import org.fourthline.cling.binding.xml.UDA10ServiceDescriptorBinderSAXImpl
import org.fourthline.cling.model.ValidationException
import org.fourthline.cling.model.meta.Service
import org.seamless.xml.SAXParser
import org.xml.sax.InputSource

class DLNAUDA10ServiceDescriptorBinderSAXImpl : UDA10ServiceDescriptorBinderSAXImpl() {
    public override fun <S : Service<*, *>> describe(undescribedService: S, descriptorXml: String): S {
        // Only empty input is rejected; a whitespace-only string passes this check and trims to an
        // empty document below.
        if (descriptorXml.length == 0) {
            throw DescriptorBindingException("Null or empty descriptor")
        }
        try {
            val parser: SAXParser = DLNASAXParser()
            val serviceMutable: MutableService = MutableService()
            hydrateBasic(serviceMutable, undescribedService)
            val rootHandler: UDA10ServiceDescriptorBinderSAXImpl.RootHandler =
                    UDA10ServiceDescriptorBinderSAXImpl.RootHandler(serviceMutable, parser)
            //描述信息中有空格，需要进行处理
            var start: Int = 0
            var end: Int = descriptorXml.length - 1
            var startNonWhiteSpace: Boolean = false
            // Treats any char <= space as whitespace. For two spaces, <a/>, a space and a newline,
            // start stops at 2 and end at 5, giving <a/>.
            while (start <= end) {
                val leadingSpace: Boolean = descriptorXml.get(if(startNonWhiteSpace) end else start) <= ' '
                if (!startNonWhiteSpace) {
                    if (!leadingSpace) startNonWhiteSpace = true else start++
                } else {
                    if (!leadingSpace) break
                    end--
                }
            }

            val trimCharSequence: CharSequence = descriptorXml.subSequence(start, end + 1)
            val trimDescriptorXml: String = trimCharSequence.toString()

            val stringReader: StringReader = StringReader(trimDescriptorXml)
            parser.parse(InputSource(stringReader))
            @Suppress("UNCHECKED_CAST")
            return serviceMutable.build(undescribedService!!.getDevice()) as S
        } catch (ex: ValidationException) {
            // Rethrown as is, so the generic wrapper below does not hide validation errors.
            throw ex
        } catch (ex: Exception) {
            throw DescriptorBindingException("Could not parse service descriptor: $ex", ex)
        }
    }
}
