/*
 * Switches the resource provider between dark and light modes and then reloads resource data in
 * two handler steps. switchMode asks the provider to change mode and, on success, stores the
 * returned state, saves the flag with PrefsHelper.saveLightMode and sends message 0. Message 0
 * fetches the remote version and sends message 1, which fetches data between the remote and local
 * versions and posts the stored state on the event bus. A failed switch posts a failure event
 * instead.
 */
package com.alsania.message;

import android.os.Handler;
import android.os.Message;

import com.alsania.domain.pair.LabeledValue;
import com.alsania.image.ResourceConstants;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.PrefsHelper;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

/**
 * Manages switching between light and dark resource modes.
 */
public class ResourceModeManager {
    /**
     * The state string from the last successful switch, posted with the refresh event; empty until
     * a switch succeeds.
     */
    private String state = "";
    private Handler mHandler;
    /**
     * Read once at construction and used as the base version for every later data fetch.
     */
    private int localVersion;
    /**
     * Set by the version callback before message 1 is sent, so step 1 reads the freshly fetched
     * value.
     */
    private int remoteVersion;
    private DefaultResourceProvider resourceProvider;

    public ResourceModeManager() {
        resourceProvider = ResourceConstants.getResourceProvider();
        localVersion = resourceProvider.refreshAndgetVersion();
        // The handler holds the manager only through a weak reference, so pending messages do not
        // keep it reachable.
        mHandler = new ModeHandler(new WeakReference<ResourceModeManager>(this));
    }

    /** Remove pending handler callbacks and messages. */
    public void cancelPending() {
        if (mHandler != null) {
            // A null token clears every callback and message in the queue, which stops a refresh
            // between its steps.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /** Switch resource mode and load the matching resource data. */
    public void switchMode(final boolean dark) {
        // dark maps to mode 1 and light to mode 0.
        resourceProvider.switchRsModeAsync(dark ? 1 : 0, new DefaultResourceProvider.GetModeCallBack() {
            @Override
            public void callBackFail(String e) {
                EventBus.getDefault().post(new LabeledValue("SETTING_FRAGMENT_REFRESH_MODE_FAIL", e));
            }

            @Override
            public void callBackSuccess(String s) {
                state = s;
                PrefsHelper.saveLightMode(ShowSelfApp.getAppContext(), dark);
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            }
        });
    }

    /** Handler that fetches version and resource data asynchronously. */
    private static class ModeHandler extends Handler {
        private WeakReference<ResourceModeManager> ownerRef;

        ModeHandler(WeakReference<ResourceModeManager> ownerRef) {
            this.ownerRef = ownerRef;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the owner is collected are ignored; the callbacks below check
            // the reference again before reading it.
            if (ownerRef.get() == null) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Step 0 only starts the version fetch; the data fetch waits for message 1 so
                    // it uses the version stored in remoteVersion.
                    ownerRef.get().resourceProvider.getRsVersionAsync(new DefaultResourceProvider.GetVersionCallBack() {
                        @Override
                        public void callBackVersion(int version) {
                            ResourceModeManager current = ownerRef.get();
                            if (current == null) {
                                return;
                            }
                            current.remoteVersion = version;
                            Message message = new Message();
                            message.what = 1;
                            current.mHandler.sendMessage(message);
                        }
                    });
                    break;
                case 1:
                    ResourceModeManager owner = ownerRef.get();
                    if (owner == null) {
                        break;
                    }
                    // Fetches data from the remote version against the local version read at
                    // construction, then posts the state saved by the successful switch.
                    owner.resourceProvider.getRsDataAsync(owner.remoteVersion, owner.localVersion, new DefaultResourceProvider.GetDataCallBack() {
                        @Override
                        public void callBackData() {
                            ResourceModeManager current = ownerRef.get();
                            if (current == null) {
                                return;
                            }
                            EventBus.getDefault().post(new LabeledValue("SETTING_FRAGMENT_REFRESH_DARK_MODE_STATE", current.state));
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
