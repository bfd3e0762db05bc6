package com.synolor.youngplus.lau;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

/**
 * Row holder of CommonAdapter; looks views up by id once and caches them.
 */
public class CommonHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views = new SparseArray<>();
    /**
     * Run by the adapter's row listener before the adapter's own item click, so it never replaces
     * that listener.
     */
    View.OnClickListener onItemClickListener;

    public CommonHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public CommonHolder setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public CommonHolder setImageResource(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    /**
     * Loads a remote image; an empty url leaves the view as it is.
     */
    public CommonHolder setImageURL(int viewId, String url) {
        if (url != null && !url.isEmpty()) {
            Picasso.get().load(url).into((ImageView) getView(viewId));
        }
        return this;
    }

    public CommonHolder setOnItemClickListener(View.OnClickListener listener) {
        onItemClickListener = listener;
        return this;
    }
}
