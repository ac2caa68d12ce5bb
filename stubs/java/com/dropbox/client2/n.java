// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: DropboxAPI.ThumbSize, the box a thumbnail fits in.
package com.dropbox.client2;

public enum n {
    ICON_32x32(32, 32), ICON_64x64(64, 64), BESTFIT_320x240(320, 240), BESTFIT_640x480(640, 480);

    final int width;
    final int height;

    n(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
