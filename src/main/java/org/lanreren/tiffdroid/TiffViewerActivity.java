/*
 * Plugs TIFF decoding into the shared viewer activity by building its decode service around a
 * TiffContext, and requests a garbage collection each time the activity saves its state.
 */
package org.lanreren.tiffdroid;

import android.os.Bundle;

import org.lanreren.core.BaseViewerActivity;
import org.lanreren.core.DecodeService;
import org.lanreren.core.DecodeServiceBase;
import org.lanreren.tiffdroid.codec.TiffContext;

public class TiffViewerActivity extends BaseViewerActivity {
    @Override
    protected DecodeService createDecodeService() {
        return new DecodeServiceBase(new TiffContext());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        System.gc();
        super.onSaveInstanceState(outState);
    }

}
