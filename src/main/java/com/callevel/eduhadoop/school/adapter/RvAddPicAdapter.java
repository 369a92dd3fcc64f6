/*
 * Drives a RecyclerView grid of picture tiles from the caller's ImgsBean list, with a listener for
 * add, preview and delete taps. onBindViewHolder decides per tile whether it is the add tile,
 * loads pictures with Glide, and sets the delete mark and the labels. Click handlers read the
 * holder's current adapter position when tapped. For a preview, getPictures rebuilds the picture
 * list from imgs without the add tile.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.ImgsBean;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture grid. A tile whose path is "ADD" is the add button; every other tile shows its picture
 * (local file or URL) and opens the preview. With canDel each picture also gets a delete mark.
 * The list is the caller's own, so changes to it only need notifyDataSetChanged.
 */
public class RvAddPicAdapter extends RecyclerView.Adapter<RvAddPicAdapter.ViewHolder> {
    private Context context;
    private ArrayList<ImgsBean> imgs;
    private boolean canDel;
    /**
     * May stay null; taps are then ignored.
     */
    private OnAddClickListener listener;

    /**
     * One callback per tap kind: the add tile, a picture (with all pictures for the preview) and a
     * delete mark.
     */
    public interface OnAddClickListener {
        void onAddClick(int position);

        void Look(int position, List<LocalMedia> selectList);

        void OnDelClick(int position);
    }

    public RvAddPicAdapter(Context context, ArrayList<ImgsBean> imgs) {
        // Without the flag no delete marks are shown.
        this(context, imgs, false);
    }

    public RvAddPicAdapter(Context context, ArrayList<ImgsBean> imgs, boolean canDel) {
        this.context = context;
        this.imgs = imgs;
        this.canDel = canDel;
    }

    public ArrayList<ImgsBean> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<ImgsBean> imgs) {
        this.imgs = imgs;
        notifyDataSetChanged();
    }

    public void setListener(OnAddClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_add_pic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured as final so the click handlers built below know which kind of tile they belong
        // to.
        final boolean isAdd = "ADD".equals(imgs.get(position).getPath());
        if (isAdd) {
            holder.ivPic.setImageResource(R.mipmap.add_icon);
            holder.ivDel.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(imgs.get(position).getPath()).into(holder.ivPic);
            holder.ivDel.setVisibility(canDel ? View.VISIBLE : View.GONE);
        }
        holder.tvAdd.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        // Must run after ivDel's visibility is set, since the label copies it.
        holder.tvDel.setVisibility(holder.ivDel.getVisibility());
        // A new handler replaces the old one on every bind, so a recycled tile never keeps the
        // previous item's handler.
        holder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // The position is read when tapped rather than at bind time, so it stays right
                // after items shift without a rebind. It can be RecyclerView.NO_POSITION while the
                // tile is being removed.
                int p = holder.getAdapterPosition();
                if (isAdd) {
                    listener.onAddClick(p);
                } else {
                    // With imgs [a, b, ADD], tapping b calls Look(1, [a, b]).
                    listener.Look(p, getPictures());
                }
            }
        });
        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnDelClick(holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * The pictures in grid order without the add tile, which is always last, so a picture's grid
     * position is also its index here.
     */
    private List<LocalMedia> getPictures() {
        List<LocalMedia> list = new ArrayList<>();
        for (ImgsBean bean : imgs) {
            if (!"ADD".equals(bean.getPath())) {
                list.add(new LocalMedia(bean.getPath()));
            }
        }
        return list;
    }

    @Override
    public int getItemCount() {
        // The count includes the add tile when it is in the list.
        return imgs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPic;
        private ImageView ivDel;
        private TextView tvAdd;
        private TextView tvDel;

        ViewHolder(View view) {
            super(view);
            ivPic = view.findViewById(R.id.ivPic);
            ivDel = view.findViewById(R.id.ivDel);
            tvAdd = view.findViewById(R.id.tvAdd);
            tvDel = view.findViewById(R.id.tvDel);
        }
    }
}
