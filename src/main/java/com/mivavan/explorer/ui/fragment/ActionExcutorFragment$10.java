package com.mivavan.explorer.ui.fragment;

/**
 * Runs the pending paste using the stored sources and destination.
 */
class ActionExcutorFragment$10 implements Runnable {
    final ActionExcutorFragment fragment;

    ActionExcutorFragment$10(ActionExcutorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Only COPY and CUT paste anything; every other action does nothing.
        switch (this.fragment.mCurrentAction) {
            case COPY:
                this.fragment.mHelper.excuteCopy(this.fragment.mSrcFiles, this.fragment.mDesFile);
                break;
            case CUT:
                this.fragment.mHelper.excuteMove(this.fragment.mSrcFiles, this.fragment.mDesFile);
                break;
            default:
                break;
        }
    }
}
