package com.draravel.connecteddiagnostics.model;

/**
 * One entry of the navigation menu: its title, icon and the fragment it opens.
 */
public class MenuItem2 {

    private String title;
    private int iconRes;
    private Class<?> fragmentClass;

    public MenuItem2(String title, int iconRes, Class<?> fragmentClass) {
        this.title = title;
        this.iconRes = iconRes;
        this.fragmentClass = fragmentClass;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }
}
