/*
 * An empty abstract type with no members, extended by nothing shown here.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

public abstract class ProfilePageBase {
}
