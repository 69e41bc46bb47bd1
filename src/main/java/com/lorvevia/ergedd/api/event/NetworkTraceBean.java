/*
 * Both maps are final, created with the object, and returned live by their getters, so callers
 * fill them directly; there are no setters for them. id and time are set separately through their
 * setters. Keys come from the constants below: event constants for networkEventsMap and trace
 * names for traceItemList.
 */
package com.lorvevia.ergedd.api.event;

import java.util.HashMap;
import java.util.Map;

/**
 * One traced request: the timestamp of each OkHttp call phase by event name, and the phase
 * durations by trace name.
 */
public class NetworkTraceBean {

    /**
     * These match the OkHttp EventListener callback names, with one start and end pair per phase.
     */
    public static final String CALL_START = "callStart";
    public static final String CALL_END = "callEnd";
    public static final String DNS_START = "dnsStart";
    public static final String DNS_END = "dnsEnd";
    public static final String CONNECT_START = "connectStart";
    public static final String CONNECT_END = "connectEnd";
    public static final String SECURE_CONNECT_START = "secureConnectStart";
    public static final String SECURE_CONNECT_END = "secureConnectEnd";
    public static final String REQUEST_HEADERS_START = "requestHeadersStart";
    public static final String REQUEST_HEADERS_END = "requestHeadersEnd";
    public static final String REQUEST_BODY_START = "requestBodyStart";
    public static final String REQUEST_BODY_END = "requestBodyEnd";
    public static final String RESPONSE_HEADERS_START = "responseHeadersStart";
    public static final String RESPONSE_HEADERS_END = "responseHeadersEnd";
    public static final String RESPONSE_BODY_START = "responseBodyStart";
    public static final String RESPONSE_BODY_END = "responseBodyEnd";

    /**
     * Labels for traceItemList. Each names one phase covered by a start/end pair above;
     * TRACE_NAME_TOTAL covers the whole call.
     */
    public static final String TRACE_NAME_TOTAL = "Total Time";
    public static final String TRACE_NAME_DNS = "DNS";
    public static final String TRACE_NAME_SECURE_CONNECT = "Secure Connect";
    public static final String TRACE_NAME_CONNECT = "Connect";
    public static final String TRACE_NAME_REQUEST_HEADERS = "Request Headers";
    public static final String TRACE_NAME_REQUEST_BODY = "Request Body";
    public static final String TRACE_NAME_RESPONSE_HEADERS = "Response Headers";
    public static final String TRACE_NAME_RESPONSE_BODY = "Response Body";

    private String id;
    private long time;
    /**
     * A plain HashMap with no locking, so one request's events must be recorded from one thread at
     * a time. A repeated event name overwrites the earlier value.
     */
    private final Map<String, Long> networkEventsMap = new HashMap<>();
    private final Map<String, Long> traceItemList = new HashMap<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Map<String, Long> getNetworkEventsMap() {
        return networkEventsMap;
    }

    public Map<String, Long> getTraceItemList() {
        return traceItemList;
    }

    @Override
    public String toString() {
        // Prints id, time and the durations only; the raw event timestamps in networkEventsMap are
        // left out.
        return "NetworkTraceBean{id='" + id + "', time=" + time + ", traceItemList=" + traceItemList + '}';
    }
}
