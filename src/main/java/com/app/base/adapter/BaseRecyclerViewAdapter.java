/*
 * Generic RecyclerView adapter that inflates one item layout and builds each holder by reflection
 * through holderClass's View constructor, binding items[position]. headerLayout and footerLayout
 * stay -1 when absent. The adapter never draws those rows itself, but clearItems, addAll,
 * insertItem and addItem shift their notified positions by one when a header is set, so subclasses
 * that add the rows get matching updates. A null list counts as zero rows.
 */
package com.app.base.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.base.adapter.holder.BaseHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 基础的adapter类
 */
public class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter {

  protected List<T> items;
  protected int headerLayout = -1;
  protected int footerLayout = -1;
  protected int itemLayout;
  protected Class<? extends BaseHolder<T>> holderClass;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((BaseHolder<T>) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItem(parent, viewType);
  }

  public BaseRecyclerViewAdapter(int itemLayout, Class<? extends BaseHolder<T>> holerClass){
    this.itemLayout = itemLayout;
    this.holderClass = holerClass;
  }

  public List<T> getItems() {
    return items;
  }

  public void setItems(List<T> items) {
    // Passing the list already held only refreshes. Otherwise the old list is cleared before it is
    // dropped, so a caller still holding it sees it empty.
    if (this.items == items) {
      notifyDataSetChanged();
    } else {
      if (this.items != null) {
        this.items.clear();
        this.items = null;
      }
      this.items = items;
      notifyDataSetChanged();
    }
  }

  public void setItems(List<T> items, boolean refresh) {
    if (refresh) {
      setItems(items);
    } else {
      // Without refresh, the old list is replaced but not cleared.
      this.items = items;
      notifyDataSetChanged();
    }
  }

  protected T getItem(int position){
    // A null list gives null, but a set list still throws for an out-of-range position.
    return items == null ? null : items.get(position);
  }

  public void clearItems() {
    if (items != null) {
      int total;
      // The range starts after the header and covers the items only; a footer row stays and is
      // still counted: header, 5 items and footer give (1, 5).
      if (headerLayout != -1) {
        total = items.size();
        if (footerLayout != -1) {
          notifyItemRangeRemoved(1, total);
        } else {
          notifyItemRangeRemoved(1, total);
        }
      } else if (footerLayout != -1) {
        total = items.size();
        notifyItemRangeRemoved(0, total);
      } else {
        total = items.size();
        notifyItemRangeRemoved(0, total);
      }
      items.clear();
      items = null;
    }
  }


  public boolean addAll(Collection<? extends T> items) {
    boolean result = false;
    if (items != null) {
      if (this.items == null) {
        this.items = new ArrayList<>();
      }
      // An empty list gives -1, so the start is 0; with 5 existing items the start is 5, or 6
      // with a header.
      int lastPos = this.items.size() - 1;
      result = this.items.addAll(items);
      if (headerLayout != -1) {
        notifyItemRangeInserted(lastPos + 2, items.size());
      } else {
        notifyItemRangeInserted(lastPos + 1, items.size());
      }
    }
    return result;
  }

  public void insertItem(int index, @NonNull T t) {
    if (items == null) {
      items = new ArrayList<>();
    }
    // index must be within 0..size or List.add throws. A header row shifts the row by one.
    items.add(index, t);
    notifyItemInserted(headerLayout != -1 ? index + 1 : index);
  }

  public boolean addItem(@NonNull T t) {
    if (items == null) {
      items = new ArrayList<>();
    }
    boolean result = items.add(t);
    // After the add, size() is the new row's position with a header and size() - 1 without; 3
    // items becoming 4 give row 4 or row 3.
    notifyItemInserted(headerLayout != -1 ? items.size() : items.size() - 1);
    return result;
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  @SuppressWarnings("unchecked")
  public void bindItem(BaseHolder<T> holder, int position) {
    // Tags the row view with its position, which BaseClickRecyclerAdapter.onClick reads back.
    holder.bind(items.get(position), position);
    holder.getView().setTag(position);
  }

  public BaseHolder<T> createItem(ViewGroup parent, int viewType) {
    return newHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false), holderClass);
  }


  protected BaseHolder<T> newHolder(View view, Class<? extends BaseHolder<T>> holderClass) {
    BaseHolder<T> holder = null;

    try {
      // The holder class needs a public constructor taking a View; if reflection fails, the error
      // is printed and null is returned.
      holder = (BaseHolder<T>) holderClass.getConstructor(View.class).newInstance(view);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return holder;
  }

}
