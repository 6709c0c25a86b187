/*
 * Gives callers an item count, a string item by index and a maximum length.
 */
package com.galmetra.android.midh.adapter;

public interface WheelAdapter {
        
    public int getItemsCount();
    
    public String getItem(int index);
    
    public int getMaximumLength();
}
