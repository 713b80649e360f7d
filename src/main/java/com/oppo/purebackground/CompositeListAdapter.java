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

  public CompositeListAdapter(ArrayList paramArrayList)
  {
    this.adapters = paramArrayList;
    totalCount(paramArrayList);
  }

  private int getAdapterOffset(int paramInt)
  {
    int i = 0;
    for (int j = 0; j < paramInt; j++)
      i += ((Adapter)this.adapters.get(j)).getCount();
    return i;
  }

  private static int totalCount(ArrayList paramArrayList)
  {
    int i = 0;
    for (int j = 0; j < paramArrayList.size(); j++)
      i += ((Adapter)paramArrayList.get(j)).getCount();
    return i;
  }

  public final int getCount()
  {
	  return totalCount(this.adapters);
  }

  public final Object getItem(int paramInt)
  {
    int i = findAdapterIndex(paramInt);
    int j = getAdapterOffset(i);
    return ((Adapter)this.adapters.get(i)).getItem(paramInt - j);
  }

  private int findAdapterIndex(int paramInt)
  {
    int i = this.adapters.size();
    for (int j = this.adapters.size(); j > 0 && paramInt < getAdapterOffset(j) && paramInt >= 0; j--)
    {
      i--;
    }
    return i;
  }

  public final long getItemId(int paramInt)
  {
    int i = findAdapterIndex(paramInt);
    int j = getAdapterOffset(i);
    return ((Adapter)this.adapters.get(i)).getItemId(paramInt - j);
  }

  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    this.currentIndex = findAdapterIndex(paramInt);
    this.currentOffset = getAdapterOffset(this.currentIndex);
    return ((Adapter)this.adapters.get(this.currentIndex)).getView(paramInt - this.currentOffset, paramView, paramViewGroup);
  }

  public final boolean isEnabled(int paramInt)
  {
    boolean state = true;
    int i = findAdapterIndex(paramInt);
    int j = getAdapterOffset(i);
    Adapter localDrawableAdapter = (Adapter)this.adapters.get(i);
    if ((localDrawableAdapter instanceof BaseAdapter))
    {
      BaseAdapter localProxyAdapter = (BaseAdapter)localDrawableAdapter;
      state = localProxyAdapter.isEnabled(paramInt - j);
    }

    return state;
  }
}
