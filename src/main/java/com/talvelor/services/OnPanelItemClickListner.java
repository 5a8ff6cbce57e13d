/*
 * The service implements this and hides both panels, shrinking its window, when close is true.
 */
package com.talvelor.services;

/**
 * Told by PanelViewOne when a tile has launched something, so that the panel closes.
 */
public interface OnPanelItemClickListner {
    void onItemClicked(boolean open, boolean close);
}
