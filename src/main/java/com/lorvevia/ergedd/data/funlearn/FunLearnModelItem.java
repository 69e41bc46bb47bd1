/*
 * Wraps a list of FunLearnModel groups with a visible flag held as a string.
 */
package com.lorvevia.ergedd.data.funlearn;

import java.util.List;

public class FunLearnModelItem {

    public List<FunLearnModel> data;
    public String visible;
}
