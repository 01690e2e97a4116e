/*
 * Binds a list of MicroSeat entries to a RecyclerView where each row shows an avatar and a seat
 * label, and a row can be highlighted as selected. Selection lives in the public selectedIds list
 * of uid strings plus the allSelected flag. toggleSelectAll and toggleSelection rewrite that state
 * and redraw every row, and onBindViewHolder reads it back to choose backgrounds. Row clicks only
 * forward the position to the registered listener, so the caller decides which toggle to call.
 */
package com.alsania.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.model.MicroSeat;
import com.alsania.image.ImageLoader2;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.List;

public class GiftMicroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MicroSeat> seats;
    /**
     * Holds uids as decimal strings because onBindViewHolder matches memberUid plus an empty
     * string; edits made to it directly show up on the next bind.
     */
    public List<String> selectedIds = new ArrayList<>();
    private boolean allSelected;

    private OnItemClickListener listener;


    public GiftMicroAdapter(Context context, List<MicroSeat> seats) {
        this.context = context;
        // A null list becomes an empty one so getItemCount and findSeat never see null; a non-null
        // list is kept by reference, so later outside changes to it show up here.
        if (seats == null) {
            seats = new ArrayList<>();
        }
        this.seats = seats;
    }

    private void dispatchItemClick(int position, View view) {
        if (listener != null) listener.onItemClick(view, position);
    }

    /**
     * Scans the seats in order and compares each memberUid with uid parsed as an int, so uid must
     * be a decimal integer string or parseInt throws. On an empty list the loop never runs and the
     * method returns null; with duplicate uids the first match wins.
     */
    public MicroSeat findSeat(String uid) {
        int size = seats.size();
        for (int i = 0; i < size; i++) {
            if (seats.get(i).getMemberUid() == Integer.parseInt(uid)) {
                return seats.get(i);
            }
        }
        return null;
    }

    public void toggleSelectAll() {
        // The flag is flipped before the clear, so switching off leaves nothing selected and
        // switching on rebuilds the list from scratch, e.g. uids 11, 12, 13 give "11", "12", "13"
        // with no duplicates.
        allSelected = !allSelected;
        selectedIds.clear();
        if (allSelected) {
            int size = seats.size();
            for (int i = 0; i < size; i++) {
                selectedIds.add(seats.get(i).getMemberUid() + "");
            }
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // The key is the position as a string, e.g. position 2 becomes "2", and a second call with
        // the same position removes it again.
        String uid = position+"";
        if (selectedIds.contains(uid)) {
            selectedIds.remove(uid);
        } else {
            selectedIds.add(uid);
        }
        // allSelected becomes true only when the list holds exactly as many entries as there are
        // seats.
        allSelected = selectedIds.size() == seats.size();
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    @Override
    public int getItemCount() {
        return seats == null ? 0 : seats.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView ivAvatar = holder.itemView.findViewById(R.id.iv_avatar);
        TextView tvIndex = holder.itemView.findViewById(R.id.tv_index);

        MicroSeat seat = seats.get(position);
        ImageLoader2.loadCachedImage(seat.getMemberAvatar(), ivAvatar);
        // The first row shows a fixed label in place of its seat number.
        tvIndex.setText(position == 0 ? "房主" : seat.getSeatNumber() + "");
        // allSelected overrides the list, so every row is highlighted whatever selectedIds holds.
        if (allSelected || selectedIds.contains(seat.getMemberUid()+"")) {
            ivAvatar.setBackgroundResource(R.drawable.circle_line_yellow);
            tvIndex.setBackgroundResource(R.drawable.circle_gift_user_selected);
        } else {
            ivAvatar.setBackgroundResource(0);
            tvIndex.setBackgroundResource(R.drawable.circle_gift_user_un_selected);
        }
        // The lambda keeps the position from this bind, so the listener gets the index the row had
        // when it was last bound.
        holder.itemView.setOnClickListener(view -> dispatchItemClick(position,view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ada_gift_micro_item, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used, and the
        // views are looked up by id on each bind rather than cached.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
