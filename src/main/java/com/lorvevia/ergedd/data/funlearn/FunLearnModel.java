/*
 * Serializable group holding a prelude string, a label, a label name and its list of
 * FunLearnSource slots.
 */
package com.lorvevia.ergedd.data.funlearn;

import java.io.Serializable;
import java.util.List;

public class FunLearnModel implements Serializable {

    public String prelude;
    public String label;
    public List<FunLearnSource> slots;
    public String label_name;
}
