/*
 * Feeds a grid of microphone seats to an AdapterView, one cell per MicroSeat. Each cell shows an
 * avatar or status icon, a nickname or numbered label, a coin amount, a speaking animation, a
 * muted marker and a heat badge. setSeats copies the incoming seats into a list the adapter owns,
 * and setLiveMode changes the spacer weights; both trigger a full redraw. getView reuses cells
 * through a tagged MicroViewHolder and rebuilds each one from the seat at that position. Taps on
 * the icon or the nickname go to the OnMicroClickListener with the position.
 */
package com.alsania.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAImageView;
import com.alsania.model.MicroSeat;
import com.alsania.image.ImageLoader2;
import com.alsania.image.ResourceConstants;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.List;

public class MicrophoneAdapter extends BaseAdapter {
    /**
     * The adapter owns this list, and setSeats copies into it, so later changes to the caller's
     * list are not shown until the next setSeats.
     */
    private List<MicroSeat> seats=new ArrayList<MicroSeat>();
    private Context context;
    private boolean liveMode;
    private OnMicroClickListener listener;
    private boolean stopLivingAnim=false;
    public MicrophoneAdapter(Context context){
        this.context=context;
    }

    public void setOnMicroClickListener(OnMicroClickListener listener){
        this.listener=listener;
    }

    /**
     * The list is cleared before copying, so a null argument empties the grid instead of keeping
     * old seats.
     */
    public void setSeats(List<MicroSeat> from){
        seats.clear();
        if(from!=null){
            seats.addAll(from);
        }
        notifyDataSetChanged();
    }

    public void setLiveMode(boolean liveMode){
        this.liveMode=liveMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return seats.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null rather than throwing, e.g. with 4 seats, position 4
        // gives null.
        if(position>seats.size()-1){
            return null;
        }
        return seats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MicroViewHolder holder = null;
        if (convertView == null) {
            // The cell is inflated with a null parent, so LayoutInflater does not apply the root
            // layout params from the XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.lay_microphone, null);
            holder = new MicroViewHolder();

            holder.itemLayout=(RelativeLayout)convertView.findViewById(R.id.rl_micro_item);
            holder.micIcon=(ImageView)convertView.findViewById(R.id.iv_microphone);
            holder.livingView=(SVGAImageView)convertView.findViewById(R.id.iv_micro_living);
            holder.coinAmountText=(TextView)convertView.findViewById(R.id.tv_gift_coin_amount);
            holder.nicknameText=(TextView)convertView.findViewById(R.id.tv_micro_nickname);
            holder.audioCloseIcon=(ImageView)convertView.findViewById(R.id.iv_microphone_audio_close);
            holder.heatIcon=(ImageView)convertView.findViewById(R.id.iv_user_heat);
            holder.leftView = convertView.findViewById(R.id.view_left);
            holder.rightView = convertView.findViewById(R.id.view_right);

            // The holder is stored as the tag so recycled cells skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (MicroViewHolder) convertView.getTag();
        }
        // These casts need the spacer views to sit directly inside a LinearLayout in
        // lay_microphone.
        LinearLayout.LayoutParams lpLeft= (LinearLayout.LayoutParams) holder.leftView.getLayoutParams();
        LinearLayout.LayoutParams lpRight= (LinearLayout.LayoutParams) holder.rightView.getLayoutParams();
        // In live mode, cells 1 and 5 get left 1 and right 10, so the left spacer takes about 1/11
        // of the spare width; cells 2 and 6 get the mirror image, and all other cells get 1:1. The
        // weights are set on every call because a recycled cell still carries the weights of its
        // last position.
        if(liveMode) {
            if (position == 1||position == 5) {//1+10
                lpLeft.weight = 1;
                lpRight.weight = 10;
            } else if (position == 2||position == 6) {//10+1
                lpLeft.weight = 10;
                lpRight.weight = 1;
            } else {//1+1
                lpLeft.weight = 1;
                lpRight.weight = 1;
            }
        }else {
            lpLeft.weight = 1;
            lpRight.weight = 1;
        }
        // Setting the params back makes the parent lay out again with the new weights.
        holder.leftView.setLayoutParams(lpLeft);
        holder.rightView.setLayoutParams(lpRight);

        // A position beyond the seat list still renders, showing only a numbered label, e.g.
        // position 7 reads 8号麦位.
        if(seats.size()-1>=position){
            MicroSeat seat=seats.get(position);
            // Status 1 shows the seated member. Any other status shows the numbered placeholder,
            // and an icon is chosen only for statuses 3 and 2.
            if(seat.getSeatStatus()==1) {
                if(stopLivingAnim) {
                    ImageLoader2.stopSvga(holder.livingView);
                }
                holder.nicknameText.setText(seat.getMemberNickname());
                ImageLoader2.loadCachedImage(seat.getMemberAvatar(), holder.micIcon);
                holder.coinAmountText.setVisibility(View.VISIBLE);
                holder.coinAmountText.setText(seat.getGiftCoinAmount() + "");
                // The speaking animation needs both flags, so a seat flagged as speaking but muted
                // hides it.
                if (seat.isSpeaking() && seat.isVoiceOpen()) {
                    ImageLoader2.loadSvgaImage(context, "audioroom/audio_room_speaking.svga", holder.livingView);
                    holder.livingView.setVisibility(View.VISIBLE);
                } else {
                    holder.livingView.setVisibility(View.GONE);
                }
            }else  {
                if (seat.getSeatStatus()==3) {
                    holder.micIcon.setImageResource(R.drawable.micro_free);
                } else if (seat.getSeatStatus() == 2) {
                    holder.micIcon.setImageResource(R.drawable.micro_close);
                }
                holder.coinAmountText.setVisibility(View.INVISIBLE);
                // The label counts from 1 using the position, not seatNumber, e.g. position 0
                // reads 1号麦位.
                holder.nicknameText.setText((position+1)+"号麦位");
                holder.livingView.setVisibility(View.GONE);
            }
            // This runs for every seat status, so an empty or closed seat can still show the muted
            // marker.
            if(seat.isVoiceOpen()){
                holder.audioCloseIcon.setVisibility(View.GONE);
            }else{
                holder.audioCloseIcon.setVisibility(View.VISIBLE);
            }
            // A heat type of 0 or below clears the badge with resource 0, so a recycled cell does
            // not keep an old badge.
            if(seat.getHeatType()>0){
                ImageLoader2.loadImageWithViewContext(ResourceConstants.getAudioRoomPkHeat(seat.getHeatType()),holder.heatIcon);
            }else{
                holder.heatIcon.setImageResource(0);
            }

        }else{
            holder.nicknameText.setText((position+1)+"号麦位");
        }

        // The listeners are replaced on each bind so they carry this cell's position.
        // setOnMicroClickListener must be called before any tap, because onClick calls the
        // listener directly.
        holder.micIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMicroClick(position);
            }
        });

        holder.nicknameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMicroClick(position);
            }
        });

        return convertView;
    }

    /**
     * Caches one cell's child views so getView looks them up once per inflation.
     */
    class MicroViewHolder {
        public RelativeLayout itemLayout;
        public ImageView micIcon;
        public SVGAImageView livingView;
        public TextView coinAmountText;
        public TextView nicknameText;
        public ImageView audioCloseIcon;
        public ImageView heatIcon;
        public View leftView;
        public View rightView;
    }


    public interface OnMicroClickListener{
        void onMicroClick(int position);
    }
}
