/*
 * Holds a track configuration: a disable flag, a device list, and disable-event entries.
 * setDisableEventMap groups those entries by getM() into the lookup map that getDisableEventMap
 * returns. The map stays null until setDisableEventMap runs on a non-empty list.
 */
package com.lorvevia.track.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackConfigResModel {
    private boolean disable;
    private List<String> disable_device;
    private List<DisableEventModel> disable_event;
    private Map<String, List<String>> disableEventMap;

    public Map<String, List<String>> getDisableEventMap() {
        return disableEventMap;
    }

    /**
     * Skips null entries and entries with an empty M or K, and keeps duplicates. Example: (a,x),
     * (a,y), (b,z) gives {a:[x,y], b:[z]}. A null or empty list returns early and leaves any
     * earlier map untouched.
     */
    public void setDisableEventMap(){
        if(disable_event==null||disable_event.size()==0)return;
        disableEventMap = new HashMap<>();
        for (DisableEventModel model : disable_event) {
            if(model!=null&&!TextUtils.isEmpty(model.getM())&&!TextUtils.isEmpty(model.getK())){
                List<String> list = null;
                if(disableEventMap.containsKey(model.getM())){
                    list = disableEventMap.get(model.getM());
                }
                if(list == null){
                    list = new ArrayList<>();
                }
                list.add(model.getK());

                disableEventMap.put(model.getM(),list);
            }
        }

    }

    public List<String> getDisable_device() {
        return disable_device;
    }

    public List<DisableEventModel> getDisable_event() {
        return disable_event;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public void setDisable_device(List<String> disable_device) {
        this.disable_device = disable_device;
    }

    public void setDisable_event(List<DisableEventModel> disable_event) {
        this.disable_event = disable_event;
    }
}
