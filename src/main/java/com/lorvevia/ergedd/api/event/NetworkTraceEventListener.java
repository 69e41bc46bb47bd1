/*
 * Records a wall-clock timestamp for each phase of an OkHttp call into a NetworkTraceBean held by
 * the NetworkTraceHelper singleton, keyed by request URL. callStart must run first because it sets
 * the key; each later event stores its time under a phase name and replaces any earlier time for
 * that name. callEnd or callFailed then turns the timestamps into per-phase durations in the
 * bean's trace item map.
 */
package com.lorvevia.ergedd.api.event;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NetworkTraceEventListener extends EventListener {

    /**
     * Set in callStart from the full URL string. Overlapping calls to the same URL share one bean
     * and overwrite each other's timestamps.
     */
    private String mRequestId;

    /**
     * Rewrites all eight trace items on each call end. Any exception, including a null bean from
     * the helper, is swallowed, so tracing cannot break the network call.
     */
    private void generateTraceData() {
        try {
            NetworkTraceBean networkTraceModel = NetworkTraceHelper.getInstance().getNetworkTraceModel(mRequestId);
            Map<String, Long> eventMap = networkTraceModel.getNetworkEventsMap();
            Map<String, Long> traceItemMap = networkTraceModel.getTraceItemList();
            traceItemMap.put(NetworkTraceBean.TRACE_NAME_TOTAL, getEventCostTime(eventMap, NetworkTraceBean.CALL_START, NetworkTraceBean.CALL_END));
            traceItemMap.put(NetworkTraceBean.TRACE_NAME_DNS, getEventCostTime(eventMap, NetworkTraceBean.DNS_START, NetworkTraceBean.DNS_END));
            traceItemMap.put(NetworkTraceBean.TRACE_NAME_SECURE_CONNECT, getEventCostTime(eventMap, NetworkTraceBean.SECURE_CONNECT_START, NetworkTraceBean.SECURE_CONNECT_END));
            traceItemMap.put(NetworkTraceBean.TRACE_NAME_CONNECT, getEventCostTime(eventMap, NetworkTraceBean.CONNECT_START, NetworkTraceBean.CONNECT_END));
            traceItemMap.put(NetworkTraceBean.TRACE_NAME_REQUEST_HEADERS, getEventCostTime(eventMap, NetworkTraceBean.REQUEST_HEADERS_START, NetworkTraceBean.REQUEST_HEADERS_END));
            traceItemMap.put(NetworkTraceBean.TRACE_NAME_REQUEST_BODY, getEventCostTime(eventMap, NetworkTraceBean.REQUEST_BODY_START, NetworkTraceBean.REQUEST_BODY_END));
            traceItemMap.put(NetworkTraceBean.TRACE_NAME_RESPONSE_HEADERS, getEventCostTime(eventMap, NetworkTraceBean.RESPONSE_HEADERS_START, NetworkTraceBean.RESPONSE_HEADERS_END));
            traceItemMap.put(NetworkTraceBean.TRACE_NAME_RESPONSE_BODY, getEventCostTime(eventMap, NetworkTraceBean.RESPONSE_BODY_START, NetworkTraceBean.RESPONSE_BODY_END));
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new listener per Call because mRequestId is per-call state; sharing one instance
     * would mix keys between calls.
     */
    public static EventListener.Factory get() {
        return new EventListener.Factory() {
            @NotNull
            @Override
            public EventListener create(@NotNull Call call) {
                return new NetworkTraceEventListener();
            }
        };
    }

    /**
     * Returns end minus start in milliseconds, or -1 when either timestamp is missing. For
     * example, DNS_START 1000 and DNS_END 1042 give 42, and a reused pooled connection with no
     * connect events gives -1. The try also guards the unboxing of null values.
     */
    private long getEventCostTime(Map<String, Long> eventMap, String startName, String endName) {
        long result = -1;
        try {
            long end, start;
            if (eventMap.containsKey(startName) && eventMap.containsKey(endName)) {
                end = eventMap.get(endName);
                start = eventMap.get(startName);
                result = end - start;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Uses System.currentTimeMillis, so changes to the device clock during a call skew durations;
     * a repeated event replaces the earlier time.
     */
    private void saveEvent(final String eventName) {
        try {
            NetworkTraceHelper.getInstance().getNetworkTraceModel(mRequestId).getNetworkEventsMap().put(eventName, System.currentTimeMillis());
        } catch (Exception e) {
        }
    }


    @Override
    public void callEnd(@NotNull Call call) {
        super.callEnd(call);
        // Success and failure both stamp CALL_END, so the total is measured in either case.
        saveEvent(NetworkTraceBean.CALL_END);
        generateTraceData();
    }

    @Override
    public void callFailed(@NotNull Call call, @NotNull IOException ioe) {
        super.callFailed(call, ioe);
        // A failed call still produces trace items, with -1 for phases it never reached.
        saveEvent(NetworkTraceBean.CALL_END);
        generateTraceData();
    }

    @Override
    public void callStart(@NotNull Call call) {
        super.callStart(call);
        // Must come before saveEvent, since the key is null until this runs.
        mRequestId = call.request().url().toString();
        saveEvent(NetworkTraceBean.CALL_START);
    }

    @Override
    public void connectEnd(@NotNull Call call, @NotNull InetSocketAddress inetSocketAddress, @NotNull Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        saveEvent(NetworkTraceBean.CONNECT_END);
    }

    @Override
    public void connectFailed(@NotNull Call call, @NotNull InetSocketAddress inetSocketAddress, @NotNull Proxy proxy, @Nullable Protocol protocol, @NotNull IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // A failed attempt also closes the connect phase. If OkHttp then tries another route, its
        // connectStart and connectEnd overwrite these, so the connect time covers only the last
        // attempt.
        saveEvent(NetworkTraceBean.CONNECT_END);
    }

    @Override
    public void connectStart(@NotNull Call call, @NotNull InetSocketAddress inetSocketAddress, @NotNull Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        saveEvent(NetworkTraceBean.CONNECT_START);
    }

    @Override
    public void dnsEnd(@NotNull Call call, @NotNull String domainName, @NotNull List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        // Pairs with DNS_START; the DNS duration covers only the lookup made for the last route
        // attempt.
        saveEvent(NetworkTraceBean.DNS_END);
    }

    @Override
    public void dnsStart(@NotNull Call call, @NotNull String domainName) {
        super.dnsStart(call, domainName);
        saveEvent(NetworkTraceBean.DNS_START);
    }


    @Override
    public void requestBodyEnd(@NotNull Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        saveEvent(NetworkTraceBean.REQUEST_BODY_END);
    }

    @Override
    public void requestBodyStart(@NotNull Call call) {
        super.requestBodyStart(call);
        saveEvent(NetworkTraceBean.REQUEST_BODY_START);
    }

    @Override
    public void requestHeadersEnd(@NotNull Call call, @NotNull Request request) {
        super.requestHeadersEnd(call, request);
        saveEvent(NetworkTraceBean.REQUEST_HEADERS_END);
    }

    @Override
    public void requestHeadersStart(@NotNull Call call) {
        super.requestHeadersStart(call);
        saveEvent(NetworkTraceBean.REQUEST_HEADERS_START);
    }

    @Override
    public void responseBodyEnd(@NotNull Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        // Marks the end of reading the response body; RESPONSE_BODY stays -1 if the body is never
        // read.
        saveEvent(NetworkTraceBean.RESPONSE_BODY_END);
    }

    @Override
    public void responseBodyStart(@NotNull Call call) {
        super.responseBodyStart(call);
        saveEvent(NetworkTraceBean.RESPONSE_BODY_START);
    }

    @Override
    public void responseHeadersEnd(@NotNull Call call, @NotNull Response response) {
        super.responseHeadersEnd(call, response);
        saveEvent(NetworkTraceBean.RESPONSE_HEADERS_END);
    }

    @Override
    public void responseHeadersStart(@NotNull Call call) {
        super.responseHeadersStart(call);
        saveEvent(NetworkTraceBean.RESPONSE_HEADERS_START);
    }

    @Override
    public void secureConnectEnd(@NotNull Call call, @Nullable Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        // A plain HTTP request never stamps the secure-connect pair, so that item stays -1.
        saveEvent(NetworkTraceBean.SECURE_CONNECT_END);
    }

    @Override
    public void secureConnectStart(@NotNull Call call) {
        super.secureConnectStart(call);
        saveEvent(NetworkTraceBean.SECURE_CONNECT_START);
    }
}
