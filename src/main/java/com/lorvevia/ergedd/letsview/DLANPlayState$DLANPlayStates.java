/*
 * Source-retention annotation with no members; the compiler drops it, so it has no run-time
 * effect.
 */
package com.lorvevia.ergedd.letsview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DLANPlayState$DLANPlayStates {
}
