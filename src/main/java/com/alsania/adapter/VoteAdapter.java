/*
 * Shows Product entries as vote rows with an optional label header, image, name, "+N" vote text
 * and a button. The click behavior depends on the product's selected flag: selected products are
 * voted straight through VoteActivity.voteProduct, while unselected ones first show a confirmation
 * dialog naming getMoney() and call sendFreeVote on confirm. Both paths act only when the
 * adapter's activity is a VoteActivity.
 */
package com.alsania.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.Product;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.activity.VoteActivity;
import com.bradavio.ui.R;

import java.util.List;

/**
 * 投票适配器
 * 
 */

public class VoteAdapter extends BaseAdapter {
    /**
     * Used for string lookups, the dialog and the click actions; clicks do anything only when it
     * is a VoteActivity.
     */
    private BaseActivity activity;
    private List<Product> votes;
    LayoutInflater inflater;
    /** The imageLoader object. */
    private ImageLoader imageLoader;

    public VoteAdapter(BaseActivity activity, List<Product> list) {
        this.activity = activity;
        this.votes = list;
        // The image loader gets the application context rather than the activity.
        imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return votes != null ? votes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return votes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        VoteItemHolder holder;
        if (null == convertView) {
            view = inflater.inflate(R.layout.vote_act_header_view, null);
            holder = new VoteItemHolder();
            holder.titleText = view.findViewById(R.id.tv_vote_product_title);
            holder.nameText = view.findViewById(R.id.textView2);
            holder.priceText = view.findViewById(R.id.textView3);
            holder.imageView = view.findViewById(R.id.iv_vote_image);
            holder.button = view.findViewById(R.id.button1);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (VoteItemHolder) view.getTag();

        }

        // Hiding the title first stops a recycled row from keeping a previous product's label; it
        // is shown again only for a non-empty label.
        holder.titleText.setVisibility(View.GONE);
        // Binds only when position is within the list; otherwise the row comes back with the title
        // hidden and other widgets unchanged.
        if (votes != null && votes.size() > 0 && position < votes.size()) {
            Product vote = votes.get(position);
            if (!TextUtils.isEmpty(vote.label)) {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(vote.label);
            }
            boolean isButtonVote = vote.selected;
            holder.button.setBackgroundResource(R.drawable.vote_gold);
            imageLoader.displayImage(vote.getImage(), holder.imageView);
            holder.nameText.setText(vote.getName());
            // A getVoteNum() of 5 gives "+5" followed by the vote string resource.
            String price = "+" + vote.getVoteNum()
                    + view.getResources().getString(R.string.vote);
            holder.priceText.setText(price);
            holder.button.setText(vote.getButton());
            // A new listener per bind captures this row's product.
            holder.button.setOnClickListener(new VoteClickListener(vote));

        }
        return view;
    }

    private class VoteItemHolder {
        private TextView titleText;
        private ImageView imageView;
        private TextView nameText;
        private TextView priceText;
        private Button button;
    }

    class VoteClickListener implements View.OnClickListener {

        private Product product;

        public VoteClickListener(Product vote) {
            this.product = vote;
        }

        @Override
        public void onClick(View v) {
            // Selected products vote directly; others go through a dialog whose message joins
            // pay_vote, getMoney() and pay_vote_money, and the negative button has no listener, so
            // it only closes the dialog.
            if (product.selected) {
                if (activity instanceof VoteActivity) {
                    ((VoteActivity) activity).voteProduct(product);
                }
            } else {
                if (activity instanceof VoteActivity) {
                    Dialog sendVoteDialog = new AlertDialog.Builder(activity)
                            .setMessage(
                                    activity.getString(R.string.pay_vote)
                                            + product.getMoney()
                                            + activity
                                            .getString(R.string.pay_vote_money))
                            .setPositiveButton(R.string.positive,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            ((VoteActivity) activity).sendFreeVote(product);

                                        }
                                    }).setNegativeButton(R.string.negative, null)
                            .create();
                    sendVoteDialog.show();

                }
            }
        }

    }

}
