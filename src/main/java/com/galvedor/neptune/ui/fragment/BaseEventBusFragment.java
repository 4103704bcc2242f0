package com.galvedor.neptune.ui.fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * A fragment that receives its EventBus events while it is started.
 */
public abstract class BaseEventBusFragment extends BaseFragment {

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
