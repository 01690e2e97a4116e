/*
 * Connects a quick-chat view and a "more" view to a ChatTemplateLoader. The constructor registers
 * the presenter as the ChatListener of both views, then starts loading templates. When the loader
 * signals onRefresh, the presenter's onDismiss sends topTemplates and privateTemplates to the
 * views. Text selections and refresh events that reach the presenter are passed to the outer
 * listener, if one was given.
 */
package com.alsania.show.utils;

import com.alsania.show.listener.ChatListener;
import com.alsania.show.listener.ChatTemplateLoader;
import com.alsania.show.view.QuickChatMoreView;
import com.alsania.show.view.QuickChatView;

/**
 * 类描述:快捷聊天
 */
public class QuickChatPresenter implements ChatListener {
    private QuickChatView quickChatView;
    private QuickChatMoreView quickChatMoreView;
    private ChatTemplateLoader quickChatModel;
    private ChatListener listener;

    public QuickChatPresenter(QuickChatView quickChatView, QuickChatMoreView quickChatMoreView, int id, ChatListener listener) {
        this.quickChatView = quickChatView;
        this.quickChatMoreView = quickChatMoreView;
        // The loader reports a finished load through onRefresh: the views then show the new
        // templates (this presenter's own onRefresh opens the "more" panel).
        this.quickChatModel = new ChatTemplateLoader(quickChatView.getContext(), id, new ChatListener() {
            @Override
            public void onRefresh() {
                QuickChatPresenter.this.onDismiss();
            }

            @Override
            public void onDismiss() {
            }
        });
        this.listener = listener;
        // Runs last because bindListeners calls loadTemplates on quickChatModel, which must
        // already be assigned.
        bindListeners();
    }

    private void bindListeners() {
        quickChatView.setListener(this);
        quickChatMoreView.setListener(this);
        quickChatModel.loadTemplates();
    }

    @Override
    public void onRefresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    public void onTextSelected(String chatText, String templateInfo) {
        if (listener != null) {
            listener.onTextSelected(chatText, templateInfo);
        }
    }

    @Override
    public void onDismiss() {
        // The flag is true only when private templates exist. For example, 3 private templates
        // pass true and none pass false.
        quickChatView.updateItems(quickChatModel.topTemplates, quickChatModel.privateTemplates.size() > 0);
        quickChatMoreView.updateItems(quickChatModel.privateTemplates);
    }

    /**
     * Only cancels the loader; it does not start a new load.
     */
    public void reload() {
        quickChatModel.cancel();
    }
}
