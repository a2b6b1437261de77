/*
 * Adapter with an optional header row at position 0 and an optional footer row at the end, which
 * drives page-by-page loading. Each extra row is present while its layout id is not -1, and
 * getItemCount and getItemViewType add these rows around the items. Binding the footer in state
 * EMPTY either asks the listener for more items and switches to LOADING, or removes the footer.
 * New data resets the state to EMPTY, and in ERROR the footer becomes a tap-to-retry row.
 */
package com.app.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.base.adapter.holder.BaseHolder;
import com.app.base.adapter.holder.FooterHolder;

import java.util.Collection;
import java.util.List;

public class BaseHeadFootAdapter<T> extends BaseClickRecyclerAdapter<T> {

  protected int minPageSize;
  protected int lastPageSize;
  public LoadState loadState = LoadState.EMPTY;
  protected Class headerClass;
  protected Class footerClass;
  protected BaseHolder<T> footerHolder;
  protected BaseHolder<T> headerHolder;
  protected OnLoadMoreListener<T> loadMoreListener;

  private int defaultFooterLayout = -1;
  private Object footerData;

  /**
   * Negative view types keep the header and footer apart from the default item type 0.
   */
  protected static final int TYPE_HEADER = -1;
  protected static final int TYPE_FOOTER = -2;;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((BaseHolder<T>) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItem(parent, viewType);
  }

  public BaseHeadFootAdapter(int itemResId, Class holder) {
    super(itemResId, holder);
  }

  public void setOnLoadMoreListener(OnLoadMoreListener<T> loadMoreListener) {
    this.loadMoreListener = loadMoreListener;
  }

  @Override
  public void setItems(List items) {
    // Any new data returns the state to EMPTY, so the next footer bind decides again whether to
    // load another page or remove the footer.
    loadState = LoadState.EMPTY;
    super.setItems(items);
  }

  @Override
  public void setItems(List items, boolean refresh) {
    loadState = LoadState.EMPTY;
    super.setItems(items, refresh);
  }

  @Override
  public boolean addAll(Collection items) {
    loadState = LoadState.EMPTY;
    return super.addAll(items);
  }

  public void updatePage(int minSize, int lastSize) {
    // Example: minSize 10, lastSize 10 hides the footer; lastSize 4 restores it from the layout
    // saved by setFooter, if any. Both changes are notified.
    if (lastSize >= minSize) {
      if (footerLayout != -1) {
        notifyItemRangeRemoved(getItemCount() - 1, 1);
        footerLayout = -1;
      }
    } else if (footerLayout != defaultFooterLayout) {
      footerLayout = defaultFooterLayout;
      // Set first, so that getItemCount()-1 is the footer row coming back.
      notifyItemInserted(getItemCount() - 1);
    }
    this.minPageSize = minSize;
    this.lastPageSize = lastSize;
  }

  @Override
  public long getItemId(int position) {
    // The id equals the position, so with stable ids the ids follow rows rather than items.
    return position;
  }

  @Override
  public int getItemCount() {
    int result = super.getItemCount();
    // Example: 5 items with a header and a footer give 7 rows, with the footer at row 6.
    if (headerLayout != -1) {
      result += 1;
    }
    if (footerLayout != -1) {
      result += 1;
    }
    return result;
  }

  @Override
  public int getItemViewType(int position) {
    if (headerLayout != -1 && position == 0) {
      return TYPE_HEADER;
    } else if (footerLayout != -1 && position == getItemCount() - 1) {
      return TYPE_FOOTER;
    } else {
      return super.getItemViewType(position);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public BaseHolder<T> createItem(ViewGroup parent, int viewType) {
    BaseHolder<T> holder;
    switch (viewType) {
      case TYPE_FOOTER:
        // Every request gets a new holder, since RecyclerView may ask for a second one while the
        // first is still attached (a change animation); the fields keep the latest.
        footerHolder = newHolder(LayoutInflater.from(parent.getContext()).inflate(
            footerLayout, parent, false), footerClass);
        holder = footerHolder;
        break;
      case TYPE_HEADER:
        headerHolder = newHolder(LayoutInflater.from(parent.getContext()).inflate(
            headerLayout, parent, false), headerClass);
        holder = headerHolder;
        break;
      default:
        holder = super.createItem(parent, viewType);
        break;
    }
    return holder;
  }

  @Override
  public void bindItem(final BaseHolder holder, final int position) {
    if (footerLayout != -1 && position == getItemCount() - 1) {
      // The footer holder must be a FooterHolder here. In ERROR, a tap sets LOADING, rebinds the
      // footer into its loading view and requests items.size() + 1, for example 21 after 20 items;
      // the state check inside the click ignores further taps.
      if (loadState == LoadState.ERROR) {
        ((FooterHolder) holder).showContentText();
        holder.getView().setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (loadMoreListener != null && loadState == LoadState.ERROR) {
              loadState = LoadState.LOADING;
              notifyItemChanged(getItemCount() - 1);
              loadMoreListener.onLoadMore(items.size() +1);
            }
          }
        });

        holder.getView().setTag(position);
      } else if (loadState == LoadState.EMPTY) {
        // Loading happens only with a listener and lastPageSize < minPageSize. Both start at 0, so
        // without an updatePage call the footer is removed on its first bind.
        if (loadMoreListener != null && lastPageSize < minPageSize) {
          // Runs during binding; LOADING keeps later binds from requesting the same page again
          // until new data or an error changes the state.
          loadState = LoadState.LOADING;
          loadMoreListener.onLoadMore(items.size() +1);
        } else {
          //加载完毕
          // The row count may not change during binding, so the footer is removed, and that
          // notified, once this pass is over.
          holder.getView().post(new Runnable() {
            @Override
            public void run() {
              if (footerLayout != -1) {
                notifyItemRemoved(getItemCount() - 1);
                footerLayout = -1;
              }
            }
          });
        }
      } else if (loadState == LoadState.LOADING) {
        ((FooterHolder) holder).showLoading();
      }
    } else{
      // With a header, row 0 gets footerData through holder.setTag and row p ≥ 1 shows items[p -
      // 1]. Every such row, header included, gets its row position as view tag and this adapter as
      // click listener, so clicks report row positions, not item indexes.
      if(headerLayout != -1){
        if(position == 0){
          holder.setTag(footerData);
        }
        if (position >= 1) {
          holder.bind(items.get(position - 1), position);
        }
        holder.getView().setTag(position);
        holder.getView().setOnClickListener(this);
      }else{
        // Without a header, rows past the end of the list are left unbound.
        if (position < items.size()) {
          super.bindItem(holder, position);
        }
      }
    }
  }

  public void setFooterData(Object footerData) {
    this.footerData = footerData;
    // The value ends up on the header row's holder at position 0, which is why that row is
    // refreshed.
    notifyItemChanged(0);
  }

  public Object getFooterData() {
    return footerData;
  }



  public BaseHolder<T> getHeaderHolder(){
    return headerHolder;
  }

  public void setHeader(int headerLayout, Class headerHolder) {
    this.headerLayout = headerLayout;
    this.headerClass = headerHolder;
  }

  /**
   * The layout is also kept as the default that updatePage restores. Neither setter notifies the
   * adapter of the added row.
   */
  public void setFooter(int footerLayout, Class footerHolder) {
    this.footerLayout = footerLayout;
    this.defaultFooterLayout = footerLayout;
    this.footerClass = footerHolder;
  }


  public interface OnLoadMoreListener<T> {

    void onLoadMore(int pageIndex);
  }

  public enum LoadState{
    LOADING, ERROR, EMPTY
  }

}
