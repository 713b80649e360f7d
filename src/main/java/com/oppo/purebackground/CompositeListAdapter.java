/*
 * Presents a list of child adapters as one continuous list. A global position is mapped to a child
 * by subtracting the counts of earlier children. Counts are recomputed on every call, so children
 * may change size between calls. getView also records the last child index and offset it resolved.
 */
package com.oppo.purebackground;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class CompositeListAdapter extends BaseAdapter
{
  private ArrayList adapters = null;
  private int currentIndex = 0;
  private int currentOffset = 0;

  public CompositeListAdapter(ArrayList adapters)
  {
    this.adapters = adapters;
    totalCount(adapters);
  }

  /**
   * Sums the counts of children before adapterIndex; with counts [3, 2], index 1 gives 3.
   */
  private int getAdapterOffset(int adapterIndex)
  {
    int i = 0;
    for (int j = 0; j < adapterIndex; j++)
      i += ((Adapter)this.adapters.get(j)).getCount();
    return i;
  }

  private static int totalCount(ArrayList adapters)
  {
    int i = 0;
    for (int j = 0; j < adapters.size(); j++)
      i += ((Adapter)adapters.get(j)).getCount();
    return i;
  }

  public final int getCount()
  {
	  return totalCount(this.adapters);
  }

  public final Object getItem(int position)
  {
    int i = findAdapterIndex(position);
    int j = getAdapterOffset(i);
    return ((Adapter)this.adapters.get(i)).getItem(position - j);
  }

  /**
   * Steps down from the adapter count while the position lies below the offset of child j. With
   * counts [3, 0, 2] and position 3, it stops at 2 because offset(2) is 3, so empty children are
   * skipped. A negative position, or one at or past the total, returns the adapter count itself.
   */
  private int findAdapterIndex(int position)
  {
    int i = this.adapters.size();
    for (int j = this.adapters.size(); j > 0 && position < getAdapterOffset(j) && position >= 0; j--)
    {
      i--;
    }
    return i;
  }

  public final long getItemId(int position)
  {
    int i = findAdapterIndex(position);
    int j = getAdapterOffset(i);
    return ((Adapter)this.adapters.get(i)).getItemId(position - j);
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    this.currentIndex = findAdapterIndex(position);
    this.currentOffset = getAdapterOffset(this.currentIndex);
    return ((Adapter)this.adapters.get(this.currentIndex)).getView(position - this.currentOffset, convertView, parent);
  }

  public final boolean isEnabled(int position)
  {
    boolean state = true;
    int i = findAdapterIndex(position);
    int j = getAdapterOffset(i);
    Adapter adapter = (Adapter)this.adapters.get(i);
    // Children that are not BaseAdapter have no isEnabled, so they count as enabled.
    if ((adapter instanceof BaseAdapter))
    {
      BaseAdapter baseAdapter = (BaseAdapter)adapter;
      state = baseAdapter.isEnabled(position - j);
    }

    return state;
  }
}
