/*
 * Holds public final references to four images and two texts of one layout, set once by
 * RoomListItemBinding's constructor; callers read the fields directly and ViewDataBinding handles
 * the root and rebinding.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class RoomListItemBaseBinding extends ViewDataBinding{
    public final ImageView gradeImage;
    public final ImageView levelImage;
    public final ImageView stateImage;
    public final TextView nicknameText;
    public final TextView contentText;
    public final ImageView badgeImage;
    /**
     * Stores each argument in the same-named field after passing component, root and
     * localFieldCount to ViewDataBinding; RoomListItemBinding passes 0 for localFieldCount.
     */
    protected RoomListItemBaseBinding(androidx.databinding.DataBindingComponent component, View root, int localFieldCount,
                              ImageView gradeImage, ImageView levelImage, ImageView stateImage,
                              TextView nicknameText, TextView contentText, ImageView badgeImage) {
        super(component, root, localFieldCount);
        this.gradeImage = gradeImage;
        this.levelImage = levelImage;
        this.stateImage = stateImage;
        this.nicknameText = nicknameText;
        this.contentText = contentText;
        this.badgeImage = badgeImage;
    }

}
