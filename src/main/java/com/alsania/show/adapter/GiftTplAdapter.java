/*
 * Binds GiftTpls entries to text cells through the bindItem override: a count of 0 or -1 shows the
 * entry's note, and any other count shows the number itself (a count of 5 shows "5"). Each item
 * view is tagged with its GiftTpls.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.View;

import com.alsania.show.bean.GiftTpls;
import com.alsania.ui.binding.TextFrameBaseBinding;

import java.util.List;

/**
 * GiftTplAdapter
 */
public class GiftTplAdapter extends GiftBaseAdapter<GiftTpls, TextFrameBaseBinding> {

    public GiftTplAdapter(Context context, int layoutResId, List<GiftTpls> datas) {
        super(context, layoutResId, datas);
    }

    @Override
    public void bindItem(TextFrameBaseBinding binding, GiftTpls data, View itemView, int position) {
        String result = "";
        if (data.count == 0 || data.count == -1) {
            result = data.note;
        } else {
            result = String.valueOf(data.count);
        }

        binding.textView.setText(result);
        itemView.setTag(data);
    }
}
