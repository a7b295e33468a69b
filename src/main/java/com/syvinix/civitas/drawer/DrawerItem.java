/*
 * Holds one drawer entry: its id, optional icon resource, title and the section it opens. A null
 * icon means no icon, and DrawerAdapter then hides the row's image.
 */
package com.syvinix.civitas.drawer;

import com.syvinix.civitas.MainActivity;

public class DrawerItem {
    private Integer icon;
    private int id;
    private String title;
    private MainActivity.DrawerSection target;

    public DrawerItem(int id, Integer icon, Integer color, String title, MainActivity.DrawerSection target) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.target = target;
    }

    public MainActivity.DrawerSection getTarget() {
        return target;
    }

    public int getId() {
        return id;
    }

    public Integer getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasIcon() {
        return icon != null;
    }
}
