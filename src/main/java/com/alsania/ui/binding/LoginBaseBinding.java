/*
 * Holds the login screen's views as public final fields, each stored once from the constructor
 * argument of the same name. The first three arguments go to ViewDataBinding. Being abstract with
 * a protected constructor, the class is created only through a subclass that supplies the views.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the phone login layout, one field per id, in the order LoginBinding passes them.
 */
public abstract class LoginBaseBinding extends ViewDataBinding {
    /**
     * The phone number and pin are the only editable fields here; the rest are text, layout or
     * plain views.
     */
    public final EditText etPhoneNumber;
    public final EditText etPin;
    public final LinearLayout llLoginLayout;
    public final ConstraintLayout rlContent;
    public final TextView tvAreaCode;
    public final TextView tvGetPin;
    public final TextView tvLoginAccount;
    public final TextView tvLoginOneKey;
    public final TextView tvPrivacyArticles;
    public final TextView tvUserAgreement;
    /**
     * Typed as plain View, these fields only offer View methods such as visibility and click
     * listeners unless cast.
     */
    public final View vAreaCodeDivider;
    public final View vAreaCodeList;
    public final View vIconArticles;
    public final View vIconClose;
    public final View vIconQq;
    public final View vIconSina;
    public final View vIconWechat;
    public final View vLinePhoneNumber;
    public final View vLinePin;
    public final View vLoginPin;

    /**
     * Many parameters share the TextView or View type, so a swapped argument compiles silently.
     * Keep the argument order aligned with the field names.
     */
    protected LoginBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , EditText etPhoneNumber, EditText etPin, LinearLayout llLoginLayout, ConstraintLayout rlContent
        , TextView tvAreaCode, TextView tvGetPin, TextView tvLoginAccount, TextView tvLoginOneKey
        , TextView tvPrivacyArticles, TextView tvUserAgreement, View vAreaCodeDivider, View vAreaCodeList
        , View vIconArticles, View vIconClose, View vIconQq, View vIconSina, View vIconWechat
        , View vLinePhoneNumber, View vLinePin, View vLoginPin) {
        // The first three arguments are handed to ViewDataBinding unchanged before any field is
        // stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.etPhoneNumber = etPhoneNumber;
        this.etPin = etPin;
        this.llLoginLayout = llLoginLayout;
        this.rlContent = rlContent;
        this.tvAreaCode = tvAreaCode;
        this.tvGetPin = tvGetPin;
        this.tvLoginAccount = tvLoginAccount;
        this.tvLoginOneKey = tvLoginOneKey;
        this.tvPrivacyArticles = tvPrivacyArticles;
        this.tvUserAgreement = tvUserAgreement;
        this.vAreaCodeDivider = vAreaCodeDivider;
        this.vAreaCodeList = vAreaCodeList;
        this.vIconArticles = vIconArticles;
        this.vIconClose = vIconClose;
        this.vIconQq = vIconQq;
        this.vIconSina = vIconSina;
        this.vIconWechat = vIconWechat;
        this.vLinePhoneNumber = vLinePhoneNumber;
        this.vLinePin = vLinePin;
        this.vLoginPin = vLoginPin;
    }
}
