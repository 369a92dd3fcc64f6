/*
 * RecyclerView adapter over a ShortcutMenuBean list owned by the caller, and also the item adapter
 * for the advrecyclerview drag manager. Each bind sets the icon and name, and shows a minus or
 * plus badge only in edit mode. A badge tap calls doDel with the current adapter position and a
 * flag of 1 or 2; outside edit mode a tile tap calls doTurn with the menu id. Dragging can start
 * only while isEdit is set, and onMoveItem reorders the shared list itself, so the caller sees the
 * new order.
 */
package com.callevel.eduhadoop.school.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callevel.eduhadoop.entity.ShortcutMenuBean;
import com.callevel.eduhadoop.school.R;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.ArrayList;

/**
 * One grid of shortcut menus (home bar, type 1, or the other menus, type 0). Works on the caller's
 * list: in edit mode a tile's badge moves it to the other grid and a long press drags it to a new
 * place in the list; outside edit mode a tap opens the menu.
 */
public class EditFastMenuAdapter extends RecyclerView.Adapter<EditFastMenuAdapter.ViewHolder>
        implements DraggableItemAdapter<EditFastMenuAdapter.ViewHolder> {

    public interface DoSomethingListener {
        /**
         * @param isDele 1 takes the tile off the home bar, anything else adds it there
         */
        void doDel(int position, int isDele);

        /**
         * @param menuId the menu id to open
         */
        void doTurn(int menuId);
    }

    /**
     * Shared with the caller: onMoveItem reorders it in place.
     */
    private ArrayList<ShortcutMenuBean> data;
    private DoSomethingListener listener;
    /**
     * Controls whether a drag can start, whether badges show and whether a tile tap opens its
     * menu; setEdit rebinds every row so the badges appear or disappear at once.
     */
    private boolean isEdit;

    public EditFastMenuAdapter(ArrayList<ShortcutMenuBean> data) {
        this.data = data;
        // The drag manager requires stable ids; the menu id is unique.
        setHasStableIds(true);
    }

    public void setListener(DoSomethingListener listener) {
        this.listener = listener;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_fast_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        ShortcutMenuBean bean = data.get(position);
        holder.ivIcon.setImageResource(bean.getResId());
        holder.tvName.setText(bean.getName());
        holder.tvEdit.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // Type 1 tiles get a minus badge and every other type gets a plus badge.
        holder.tvEdit.setText(bean.getType() == 1 ? "－" : "＋");
        holder.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because a row's position can change after
                // drags or removals; NO_POSITION means the row is no longer in the adapter.
                int p = holder.getAdapterPosition();
                if (listener != null && p != RecyclerView.NO_POSITION) {
                    // Passes 1 for type 1 tiles and 2 for all others, which fits the isDele rule
                    // that any value other than 1 means add.
                    listener.doDel(p, data.get(p).getType() == 1 ? 1 : 2);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = holder.getAdapterPosition();
                if (!isEdit && listener != null && p != RecyclerView.NO_POSITION) {
                    listener.doTurn(data.get(p).getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).getId();
    }

    @Override
    public boolean onCheckCanStartDrag(@NonNull ViewHolder holder, int position, int x, int y) {
        // Returning the edit flag means a long press outside edit mode never starts a drag.
        return isEdit;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(@NonNull ViewHolder holder, int position) {
        // Returning null puts no limit on where an item can be dragged.
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        // Removes the item and then inserts it at the target: moving from 0 to 2 in [A,B,C,D]
        // gives [B,C,A,D].
        data.add(toPosition, data.remove(fromPosition));
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // A drop is accepted at any position.
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // Both drag callbacks rebind every row, so each tile shows the item now at its position
        // after the order has changed.
        notifyDataSetChanged();
    }

    public static class ViewHolder extends AbstractDraggableItemViewHolder {
        private ImageView ivIcon;
        private TextView tvName, tvEdit;

        ViewHolder(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.ivIcon);
            tvName = view.findViewById(R.id.tvName);
            tvEdit = view.findViewById(R.id.tvEdit);
        }
    }
}
