package com.weltatro.locationdetector.lib.vo;

import com.weltatro.locationdetector.lib.entity.LocationInfo;

import java.util.List;

/**
 * One node of the sightseeing tree: a folder with children, or a place with a location. The tree
 * is filled through the setters from the remote data; parent links are not part of that data and
 * are set afterwards.
 */
public class LocationFileInfo {

    private String label;
    private boolean folder;
    private boolean disabled;
    private boolean gotoRootItem;
    private LocationInfo location;
    private List<LocationFileInfo> children;
    private LocationFileInfo parent;

    public LocationFileInfo() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * True for the "..." link that leads one level up.
     */
    public boolean isGotoRootItem() {
        return gotoRootItem;
    }

    public void setGotoRootItem(boolean gotoRootItem) {
        this.gotoRootItem = gotoRootItem;
    }

    public LocationInfo getLocation() {
        return location;
    }

    public void setLocation(LocationInfo location) {
        this.location = location;
    }

    public List<LocationFileInfo> getChildren() {
        return children;
    }

    public void setChildren(List<LocationFileInfo> children) {
        this.children = children;
    }

    public LocationFileInfo getParent() {
        return parent;
    }

    public void setParent(LocationFileInfo parent) {
        this.parent = parent;
    }
}
