package com.lorvevia.ergedd.data;

/**
 * Base class of server items; it adds no fields of its own.
 */
public class SessionBean {
}
