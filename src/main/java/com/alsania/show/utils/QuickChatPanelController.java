/*
 * Connects the two quick-chat views to a chat-template loader. Both views report to this
 * controller, which passes refresh and flag-change events on to the outer listener. When the
 * loader reports back, both views receive the loader's chatTemplates.
 */
package com.alsania.show.utils;

import com.alsania.show.listener.AudioChatTemplateLoader;
import com.alsania.show.listener.ChatListener;
import com.alsania.show.view.RoomInputQuickChatMoreView;
import com.alsania.show.view.RoomInputQuickChatView;
import com.alsania.ui.show.AudioShowActivity;

public class QuickChatPanelController implements ChatListener{
    private RoomInputQuickChatView quickChatView;
    private RoomInputQuickChatMoreView moreView;
    private AudioChatTemplateLoader controller;
    private ChatListener listener;

    public QuickChatPanelController(AudioShowActivity activity, RoomInputQuickChatView quickChatView,
                                    RoomInputQuickChatMoreView moreView, ChatListener listener) {
        this.quickChatView = quickChatView;
        this.moreView = moreView;
        // The loader reports a finished load through onRefresh: the strips then show the new
        // templates (this controller's own onRefresh opens the "more" panel).
        controller = new AudioChatTemplateLoader(activity, new ChatListener() {
            @Override
            public void onRefresh() {
                QuickChatPanelController.this.onDismiss();
            }

            @Override
            public void onDismiss() {
            }
        });
        this.listener = listener;
        initPanels();
    }

    private void initPanels() {
        quickChatView.setListener(this);
        moreView.setListener(this);
        // Loading starts only after both views have this controller as their listener.
        controller.loadTemplates();
    }

    @Override
    public void onRefresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    public void onFlagChanged(String flag, boolean isInit) {
        if (listener != null) {
            listener.onFlagChanged(flag, isInit);
        }
    }

    @Override
    public void onDismiss() {
        quickChatView.updateItems(controller.chatTemplates);
        moreView.updateItems(controller.chatTemplates);
    }
}
