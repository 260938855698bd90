package com.taldanix.flashalertspro;

import android.graphics.drawable.Drawable;

/**
 * One installed app that the user can pick for flash alerts.
 */
public class OtherApps {
    private final String name;
    private final String pname;
    private final Drawable icon;

    public OtherApps(String name, String pname, Drawable icon) {
        this.name = name;
        this.pname = pname;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPname() {
        return pname;
    }

    public Drawable getIcon() {
        return icon;
    }
}
