/*
 * Renders one row for an ArmyMassListBean, and bind chooses what it shows by the bean's type. Type
 * 1 shows a rounded avatar, two HTML-coloured lines built from bean fields and string resources,
 * and a clickable text view that carries the bean as its tag. Types 2 and 3 render identically: a
 * grey date-and-title line and a pink message line, with the type icon in place of the avatar. The
 * row holds two pairs of text views, and bind makes one pair visible and the other INVISIBLE each
 * time.
 */
package com.alsania.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.show.bean.ArmyMassListBean;
import com.alsania.utils.DateFormatter;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

public class ArmyMassDataItem extends RelativeLayout {

    /**
     * Receives the avatar for type 1 rows and sets it on the given view after Utils.toRoundBitmap;
     * errors are ignored, leaving the view's current image in place.
     */
    public class AvatarImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;

        public AvatarImageListener(ImageView view) {
            imageView = view;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
            imageView.setImageBitmap(Utils.toRoundBitmap(container.getBitmap(), 0.0f));
        }

    }

    /**
     * Kept for its Resources in bind; the text and icon fields below are looked up once in the
     * constructor.
     */
    private Context context = null;
    private TextView dataText = null;
    private TextView dataText2 = null;
    private TextView nameText = null;
    private TextView nameText2 = null;
    private TextView massText = null;
    private ImageView tipIcon = null;
    private ImageView typeIcon = null;

    public ArmyMassDataItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the row layout straight into this view with attach set to true, so the ids below
     * are found among this view's own descendants.
     */
    public ArmyMassDataItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.army_mass_data_layout, this, true);
        this.nameText = (TextView) findViewById(R.id.tv_army_mass_name);
        this.nameText2 = (TextView) findViewById(R.id.tv_army_mass_name2);
        this.dataText = (TextView) findViewById(R.id.tv_army_mass_data);
        this.dataText2 = (TextView) findViewById(R.id.tv_army_mass_data2);
        this.massText = (TextView) findViewById(R.id.tv_army_mass);

        tipIcon = (ImageView) findViewById(R.id.iv_army_mass_tip);

        typeIcon = (ImageView) findViewById(R.id.iv_army_mass_type);
    }

    /**
     * Each matching branch sets the visibility of all five text views and both icons; a type other
     * than 1, 2 or 3 matches no branch and leaves every view as the previous bind set it.
     */
    public void bind(ArmyMassListBean bean, View.OnClickListener onClickListener) {
        ImageLoader imageLoader = ImageLoader.getInstance(this.getContext());
        Resources resources = this.context.getResources();
        if (bean.getType() == 1) {

            // The date is followed by the manager nickname in pink and a resource string;
            // Html.fromHtml later turns the font tags into coloured spans.
            String dataTextContent = DateFormatter.format(bean.getMassDate());
            dataTextContent += " <font color=\"#ff3380\">"
                    + bean.getManagerNickName() + "</font>";
            dataTextContent += resources.getString(R.string.army_mass_send_mass);
            // The second line reads as resource text, then the nickname with the room id in
            // parentheses in pink, for example name(1234), then another resource string.
            String nameTextContent = resources
                    .getString(R.string.army_assemble_at)
                    + "<font color=\"#ff639a\">"
                    + bean.getNickName()
                    + "("
                    + bean.getRoomId() + ")</font>";
            nameTextContent += resources.getString(R.string.army_assemble_room);

            imageLoader.displayShowImage(bean.getAvatar(), this.tipIcon,
                    new AvatarImageListener(this.tipIcon));

            // INVISIBLE keeps the hidden pair's space in the layout, while the avatar, the type
            // icon and the clickable text switch between VISIBLE and GONE.
            this.massText.setVisibility(View.VISIBLE);
            this.nameText.setVisibility(View.VISIBLE);
            this.nameText2.setVisibility(View.INVISIBLE);
            this.dataText.setVisibility(View.VISIBLE);
            this.dataText2.setVisibility(View.INVISIBLE);
            dataText.setText(Html.fromHtml(dataTextContent));
            nameText.setText(Html.fromHtml(nameTextContent));
            // The click listener can read the bean back from the view's tag to tell which entry
            // was tapped.
            this.massText.setTag(bean);
            this.massText.setOnClickListener(onClickListener);
            this.typeIcon.setVisibility(View.GONE);
            this.tipIcon.setVisibility(View.VISIBLE);
        } else if (bean.getType() == 2) {

            // Type 2 and type 3 share this exact rendering: the date and title in grey on the
            // second data line, the message in pink on the second name line.
            String dataTextContent = "<font color=\"#8b8b8b\">"
                    + DateFormatter.format(bean.getMassDate()) + " "
                    + bean.getTitle() + "</font>";
            String nameTextContent = "<font color=\"#ff639a\">"
                    + bean.getMessage() + "</font>";

            this.massText.setVisibility(View.GONE);
            this.typeIcon.setVisibility(View.VISIBLE);
            this.tipIcon.setVisibility(View.GONE);
            this.nameText.setVisibility(View.INVISIBLE);
            this.nameText2.setVisibility(View.VISIBLE);
            this.dataText.setVisibility(View.INVISIBLE);
            this.dataText2.setVisibility(View.VISIBLE);
            dataText2.setText(Html.fromHtml(dataTextContent));
            nameText2.setText(Html.fromHtml(nameTextContent));
        } else if (bean.getType() == 3) {

            String dataTextContent = "<font color=\"#8b8b8b\">"
                    + DateFormatter.format(bean.getMassDate()) + " "
                    + bean.getTitle() + "</font>";
            String nameTextContent = "<font color=\"#ff639a\">"
                    + bean.getMessage() + "</font>";

            this.massText.setVisibility(View.GONE);
            this.typeIcon.setVisibility(View.VISIBLE);
            this.tipIcon.setVisibility(View.GONE);
            this.nameText.setVisibility(View.INVISIBLE);
            this.nameText2.setVisibility(View.VISIBLE);
            this.dataText.setVisibility(View.INVISIBLE);
            this.dataText2.setVisibility(View.VISIBLE);
            dataText2.setText(Html.fromHtml(dataTextContent));
            nameText2.setText(Html.fromHtml(nameTextContent));
        }

    }

}
