/*
 * Describes one menu entry: a display title, an icon resource id, an item id chosen by the caller,
 * and an enabled flag.
 */
package com.gallelix.onemap.objectmodel;

public class MenuItem {
    private String title;
    private int iconId;
    private int itemId;
    /**
     * Defaults to true, so items built with the three-argument constructor start enabled.
     */
    private boolean enabled = true;

    /**
     * The argument order is item id first, then title, then icon resource id.
     */
    public MenuItem(int uid, String title1, int resId) {
        title = title1;
        iconId = resId;
        itemId = uid;
    }

    public MenuItem(int uid, String title, int resId, boolean isEnabled) {
        this(uid, title, resId);
        enabled = isEnabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int id) {
        this.iconId = id;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void enabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
