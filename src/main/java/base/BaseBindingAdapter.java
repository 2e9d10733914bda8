package base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose rows are the view binding named by the subclass's first type
 * argument (the subclass must extend it directly with concrete types). A row is created with
 * adjustItemWidth, getItemHeight (when above 0) and onItemViewCreated; bound with bindItem (which
 * runs onBindItem), then onPostBind, which sends a click on the row to the OnItemClickListener.
 * With no items, the empty view (when set) is the one row.
 */
public abstract class BaseBindingAdapter<VB extends ViewBinding, T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_EMPTY = -1;

    protected final List<T> mItems = new ArrayList<>();
    protected OnItemClickListener<VB, T> onItemClickListener;
    private View emptyView;
    private Context context;

    public abstract static class OnItemClickListener<VB, T> {
        public abstract void onItemClick(View view, T data, int position, VB binding);
    }

    static class BindingHolder extends RecyclerView.ViewHolder {
        final ViewBinding binding;

        BindingHolder(ViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public Context getContext() {
        return context;
    }

    public List<T> getItems() {
        return mItems;
    }

    public List<T> getDataList() {
        return mItems;
    }

    public List<T> getData() {
        return mItems;
    }

    /** A refresh replaces the items (none when list is null); otherwise list is appended. */
    public void setData(List<T> list, boolean refresh) {
        if (refresh) mItems.clear();
        if (list != null) mItems.addAll(list);
        notifyDataSetChanged();
    }

    public BaseBindingAdapter<VB, T> setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener<VB, T> listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItems.isEmpty() && emptyView != null ? 1 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.isEmpty() ? TYPE_EMPTY : 0;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (viewType == TYPE_EMPTY) {
            if (emptyView.getParent() != null) ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            emptyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(emptyView) { };
        }
        VB binding;
        try {
            Class<?> type = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            binding = (VB) type.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                    .invoke(null, LayoutInflater.from(context), parent, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        adjustItemWidth(binding);
        if (getItemHeight() > 0) binding.getRoot().getLayoutParams().height = getItemHeight();
        onItemViewCreated(binding);
        return new BindingHolder(binding);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof BindingHolder)) return;
        VB binding = (VB) ((BindingHolder) holder).binding;
        T data = mItems.get(position);
        bindItem(binding, data, position);
        onPostBind(data, position, binding);
    }

    protected void adjustItemWidth(VB binding) {
    }

    protected int getItemHeight() {
        return 0;
    }

    protected void onItemViewCreated(VB binding) {
    }

    protected void bindItem(VB binding, T data, int position) {
        onBindItem(binding, data, position);
    }

    protected void onBindItem(VB binding, T data, int position) {
    }

    protected void onPostBind(T data, int position, VB binding) {
        bindClickListener(binding.getRoot(), data, position, binding);
    }

    /** A click on view reaches the OnItemClickListener with this row's data, position and binding. */
    protected void bindClickListener(View view, T data, int position, VB binding) {
        view.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(v, data, position, binding);
        });
    }
}
