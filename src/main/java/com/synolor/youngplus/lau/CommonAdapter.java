package com.synolor.youngplus.lau;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over the caller's own list (not a copy), with an optional header at
 * position 0 and footer after the last item. Listeners get data positions (adapter position minus
 * the header); convert gets the adapter position.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    private Context context;
    private List<T> mList;
    private int mLayoutID;
    private View headerView;
    private View footerView;
    private setOnItemClickListener onItemClickListener;
    private setOnItemLongClickListener onItemLongClickListener;
    private setOnLoadMoreListener onLoadMoreListener;

    public interface setOnItemClickListener {
        void onItemClick(int position);
    }

    public interface setOnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface setOnLoadMoreListener {
        void loadMore();
    }

    public CommonAdapter(Context context, List<T> mList, int mLayoutID) {
        this.context = context;
        this.mList = mList;
        this.mLayoutID = mLayoutID;
    }

    /**
     * Watches the RecyclerView so the load-more listener fires when a scroll stops at the bottom.
     */
    public CommonAdapter(Context context, List<T> mList, int mLayoutID, RecyclerView recyclerView) {
        this(context, mList, mLayoutID);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only the adapter currently shown answers, not an earlier one on the same view.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getAdapter() == CommonAdapter.this
                        && onLoadMoreListener != null && !recyclerView.canScrollVertically(1)) {
                    onLoadMoreListener.loadMore();
                }
            }
        });
    }

    protected abstract void convert(Context context, CommonHolder holder, T item, int position);

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0) return TYPE_HEADER;
        if (footerView != null && position == getItemCount() - 1) return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mList.size() + headerCount() + (footerView == null ? 0 : 1);
    }

    @NonNull
    @Override
    public CommonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_ITEM) {
            // Header and footer live in a holder of their own, filled on bind, so a new header
            // view replaces the old one.
            FrameLayout frame = new FrameLayout(context);
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CommonHolder(frame);
        }
        final CommonHolder holder = new CommonHolder(LayoutInflater.from(context).inflate(mLayoutID, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.onItemClickListener != null) holder.onItemClickListener.onClick(v);
                int position = holder.getAdapterPosition() - headerCount();
                if (onItemClickListener != null && position >= 0 && position < mList.size()) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition() - headerCount();
                if (onItemLongClickListener != null && position >= 0 && position < mList.size()) {
                    onItemLongClickListener.onItemLongClick(position);
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CommonHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_ITEM) {
            convert(context, holder, mList.get(position - headerCount()), position);
            return;
        }
        ViewGroup frame = (ViewGroup) holder.itemView;
        View view = viewType == TYPE_HEADER ? headerView : footerView;
        if (view.getParent() != frame) {
            frame.removeAllViews();
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            frame.addView(view);
        }
    }

    public void setOnItemClickListener(setOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(setOnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Replaces the listener given before.
     */
    public void loadMore(setOnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * There is one header; a second call replaces it.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces every item with those of list, in the caller's list kept by this adapter.
     */
    public void updateAll(List<T> list) {
        if (list != mList) {
            mList.clear();
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void updateOne(int position, T item) {
        mList.set(position, item);
        notifyItemChanged(position + headerCount());
    }

    /**
     * Rebinds every row, so positions captured in convert stay right after the removal.
     */
    public void removeOne(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }
}
