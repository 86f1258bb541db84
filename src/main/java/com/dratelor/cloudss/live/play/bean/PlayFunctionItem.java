/*
 * Plain mutable state for one function-grid cell: an icon resource id plus selected and disabled
 * flags, all 0 or false until set; nothing here ties the flags together.
 */
package com.dratelor.cloudss.live.play.bean;

/**
 * A cell of the play screen's function grid: its icon and its selected and disabled states.
 */
public class PlayFunctionItem {

    private int resId;
    private boolean selected;
    private boolean disabled;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
