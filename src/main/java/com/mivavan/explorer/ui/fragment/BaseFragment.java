/*
 * Abstract support fragment base giving subclasses shortcuts for view lookup, fragment lookup and
 * host arguments. It also provides a liveness check and hands runnables to the hosting
 * ExplorerMainActivity, which getExplorerActivity casts the host to.
 */
package com.mivavan.explorer.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mivavan.explorer.ui.activity.ExplorerMainActivity;

public abstract class BaseFragment extends Fragment {

    /**
     * Created with the fragment, so it is tied to the looper of the thread that builds the
     * fragment.
     */
    protected Handler mHandler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected static View find(View v, int id) {
        return v.findViewById(id);
    }
    
    protected final ExplorerMainActivity getExplorerActivity(){
        return (ExplorerMainActivity) getActivity();
    }

    /**
     * Puts the host id under the key "HOST" in a new argument bundle.
     */
    public static Bundle genArg(int host) {
        Bundle bundle = new Bundle();
        bundle.putInt("HOST", host);
        return bundle;
    }
    
    protected Fragment findFragmentByTag(String tag){
        return getFragmentManager().findFragmentByTag(tag);
    }
    
    /**
     * True only while the fragment is added, not detached, and still holds an activity.
     */
    public boolean isAlive(){
        return isAdded() && !isDetached() && getActivity() != null;
    }
    
    protected void postRunnable(Runnable runnable){
        getExplorerActivity().sendRunnable(runnable);
    }

}
