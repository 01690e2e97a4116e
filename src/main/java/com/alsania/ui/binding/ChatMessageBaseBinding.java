/*
 * Holds the views of a chat row as public final fields, each set once from the matching
 * constructor argument. The binding component, root view and local field count go unchanged to
 * ViewDataBinding. The class is abstract with a protected constructor, so a subclass supplies the
 * views. Callers then reach each view through these fields without looking it up by id.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding base for a private chat row (chat_list_item): the peer's side on the left, one's own on
 * the right. Left and right each have a container, an avatar, a text, an image (status) and a
 * video mark (extra); the right side also has the sending bar and the failed mark.
 */
public abstract class ChatMessageBaseBinding extends ViewDataBinding {
    public final ImageView rightAvatar;
    public final ImageView rightStatus;
    public final ImageView leftAvatar;
    public final ImageView leftStatus;
    /**
     * These fields carry no side in their names: there is one of each per row, unlike the paired
     * left and right views.
     */
    public final ImageView badge;
    public final ImageView avatarFrame;
    public final TextView armyBadgeText;
    public final ImageView armyBadgeImage;
    public final LinearLayout nicknameLayout;
    public final View footer;
    /**
     * A ProgressBar rather than an ImageView, so showing or hiding it is the way to signal a
     * message still being sent.
     */
    public final ProgressBar rightTypeView;
    public final RelativeLayout rightContainer;
    public final RelativeLayout rightContent;
    public final RelativeLayout leftContainer;
    public final RelativeLayout leftContent;
    public final TextView rightText;
    public final TextView timeText;
    public final TextView leftText;
    public final TextView remarkText;
    public final View rightExtra;
    public final View leftExtra;
    public final TextView rightTypeBadge;

    /**
     * Several parameters share a type (ImageView, TextView, RelativeLayout, View), so swapping two
     * of them still compiles but binds the wrong views. The order must match what the subclass
     * passes.
     */
    protected ChatMessageBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                     ImageView rightAvatar, ImageView rightStatus, ImageView leftAvatar,
                                     ImageView leftStatus, ImageView badge, ImageView avatarFrame,
                                     TextView armyBadgeText, ImageView armyBadgeImage, LinearLayout nicknameLayout,
                                     View footer, ProgressBar rightTypeView, RelativeLayout rightContainer,
                                     RelativeLayout rightContent, RelativeLayout leftContainer, RelativeLayout leftContent,
                                     TextView rightText, TextView timeText, TextView leftText, TextView remarkText,
                                     View rightExtra, View leftExtra, TextView rightTypeBadge) {
        // The three leading arguments go straight to ViewDataBinding; the remaining views are only
        // stored here and never reassigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.rightAvatar = rightAvatar;
        this.rightStatus = rightStatus;
        this.leftAvatar = leftAvatar;
        this.leftStatus = leftStatus;
        this.badge = badge;
        this.avatarFrame = avatarFrame;
        this.armyBadgeText = armyBadgeText;
        this.armyBadgeImage = armyBadgeImage;
        this.nicknameLayout = nicknameLayout;
        this.footer = footer;
        this.rightTypeView = rightTypeView;
        this.rightContainer = rightContainer;
        this.rightContent = rightContent;
        this.leftContainer = leftContainer;
        this.leftContent = leftContent;
        this.rightText = rightText;
        this.timeText = timeText;
        this.leftText = leftText;
        this.remarkText = remarkText;
        this.rightExtra = rightExtra;
        this.leftExtra = leftExtra;
        this.rightTypeBadge = rightTypeBadge;
    }
}
