/*
 * Base activity that posts messages and runnables to a PausedHandler. The handler is paused in
 * onPause and resumed in onResume, and each processed message is forwarded to handleMessage. The
 * handler holds this activity from onResume until onDestroy clears it.
 */
package com.mivavan.explorer.ui.activity;

import android.os.Message;

import com.mivavan.explorer.utils.PausedHandler;

public abstract class PausableFragmentActivity extends BaseActivity {

    /**
     * Static nested class, so it keeps no hidden reference to the activity; the reference is set
     * and cleared explicitly.
     */
    private static class PausedHandlerImpl extends PausedHandler {
        
        private PausableFragmentActivity mActivity;

        @Override
        protected void processMessage(Message msg) {
            // Messages processed after onDestroy are dropped here instead of reaching a destroyed
            // activity.
            if (mActivity != null) {
                mActivity.handleMessage(msg);
            }
        }
        
        void setActivity(PausableFragmentActivity activity) {
            mActivity = activity;
        }
        
    }
    
    private PausedHandlerImpl mHandler; 
    
    public PausableFragmentActivity() {
        mHandler = new PausedHandlerImpl();
    }
    
    protected void handleMessage(Message msg) {
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.setActivity(null);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mHandler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.setActivity(this);
        mHandler.resume();
    }

    public void sendMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    public void sendRunnable(Runnable r) {
        mHandler.sendRunnable(r);
    }

}
